/*
 * Declares the callback that receives a finished request's parsed JsonModel.
 */
package com.renvoto.icare.common;

import org.json.JSONException;

public interface HttpCallBack {
	void execute(JsonModel result) throws JSONException;
}
