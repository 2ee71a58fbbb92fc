/*
 * Lets the user pick a case picture by camera or gallery, then hands the caller a file path. The
 * popup buttons launch one of the two pickers for a result. The request code tells
 * onActivityResult which shape the answer has: a Bitmap extra from the camera, or a content Uri
 * from the gallery. Either one is written to a new file in the cache directory before the path is
 * returned.
 */
package com.renvoto.icare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择病历图片：拍照或从相册选取。The chosen picture's file path goes back in the "photo_path"
 * extra with RESULT_OK; cancelling anywhere just closes this screen.
 */
public class ActivitySelectPic extends Activity implements View.OnClickListener {

	private static final int TAKE_PHOTO = 1;
	private static final int PICK_PHOTO = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_pic_layout);

		// 点击空白处与取消相同
		findViewById(R.id.dialog_layout).setOnClickListener(this);
		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			takePhoto();
			break;

		case R.id.btn_pick_photo:
			pickPhoto();
			break;

		// The cancel button and the background layout both land here, so either one closes with no
		// result set, which the caller receives as RESULT_CANCELED.
		default:
			finish();
			break;
		}
	}

	// 拍照：相机把缩略图放在返回的data里
	private void takePhoto() {
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
	}

	// 从相册选取
	private void pickPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, PICK_PHOTO);
	}

	/**
	 * The picture is copied into this app's cache, so the register screen can read the file
	 * without any storage permission.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null) {
			finish();
			return;
		}
		// The millisecond timestamp gives each pick its own file name, so a later pick does not
		// overwrite an earlier one.
		File file = new File(getCacheDir(), "case_" + System.currentTimeMillis() + ".jpg");
		try {
			OutputStream out = new FileOutputStream(file);
			if (requestCode == TAKE_PHOTO) {
				// The camera answer holds only the small Bitmap under "data", with no file, so it
				// is re-encoded here as JPEG at quality 90.
				Bitmap photo = (Bitmap) data.getExtras().get("data");
				photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} else {
				// Gallery bytes are copied unchanged, in 8 KB chunks, whatever their format; read
				// returns -1 at the end of the stream.
				InputStream in = getContentResolver().openInputStream(data.getData());
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
				in.close();
			}
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("photo_path", file.getAbsolutePath());
		setResult(RESULT_OK, intent);
		finish();
	}
}
