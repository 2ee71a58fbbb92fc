// Part of the web service stand-in written for this project (see WebService): the service's
// state, loaded from the data file, and the SOAP methods the app calls.
package com.renvoto.icare.webservice;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class Backend {

    static final int PAGE_SIZE = 10;
    static final String[] RECORD_FIELDS = {"record_first", "record_second", "record_third",
        "record_fourth", "record_firsttime", "record_secondtime", "record_thirdtime",
        "record_fourthtime"};

    private static final DateTimeFormatter DAY =
            DateTimeFormatter.ofPattern("uuuu-M-d").withResolverStyle(ResolverStyle.STRICT);
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("uuuu-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss");
    private static final DateTimeFormatter MINUTE =
            DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm").withResolverStyle(ResolverStyle.STRICT);

    static final class Member {
        final String account;
        String password;
        final String mobile;
        boolean waiting; // registered with confirm method 3, not yet approved
        final Map<LocalDate, Map<String, String>> records = new TreeMap<>(Comparator.reverseOrder());

        Member(String account, String password, String mobile, boolean waiting) {
            this.account = account;
            this.password = password;
            this.mobile = mobile;
            this.waiting = waiting;
        }
    }

    static final class Session {
        final String key;
        final Json doctor;
        final LocalDateTime start, end;
        final int total;
        final Set<String> booked = new LinkedHashSet<>();
        final TreeMap<Long, Json> messages = new TreeMap<>(); // Key -> row Key, DateTime, Msg, Type

        Session(String key, Json doctor, LocalDateTime start, LocalDateTime end, int total) {
            this.key = key;
            this.doctor = doctor;
            this.start = start;
            this.end = end;
            this.total = total;
        }
    }

    static final class Activity {
        final Map<String, String> fields = new LinkedHashMap<>(); // Key, Title, Content, Time, Position
        final int total;
        final Set<String> joined = new LinkedHashSet<>();

        Activity(int total) {
            this.total = total;
        }
    }

    /** A method's answer: the JSON object inside {method}Result. */
    static final class Reply {
        final int result;
        final String message;
        final List<Json> list;
        final Json object;

        Reply(int result, String message, List<Json> list, Json object) {
            this.result = result;
            this.message = message;
            this.list = list;
            this.object = object;
        }

        String toJson() {
            return new Json().put("result", String.valueOf(result)).put("message", message)
                    .put("liststr", Json.array(list)).put("objstr", object.toString()).toString();
        }
    }

    private final Map<String, Member> members = new LinkedHashMap<>();
    private final Set<String> doctorNumbers = new LinkedHashSet<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Map<String, Activity> activities = new LinkedHashMap<>();
    private final List<Json> knowledge = new ArrayList<>();
    private final Map<String, byte[]> pictures = new HashMap<>(); // path -> picture
    private final SecureRandom random = new SecureRandom();
    private long nextMessageKey = 1;
    private int nextUpload = 1;

    // ---- the data file ----

    Backend(File dataFile) throws IOException {
        LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            Element root = factory.newDocumentBuilder().parse(dataFile).getDocumentElement();
            File dir = dataFile.getAbsoluteFile().getParentFile();
            for (Element e : elements(root, "member")) {
                Member m = new Member(e.getAttribute("account"), e.getAttribute("password"),
                        e.getAttribute("mobile"), "true".equals(e.getAttribute("waiting")));
                members.put(m.account, m);
            }
            Map<String, Json> doctors = new HashMap<>();
            for (Element e : elements(root, "doctor")) {
                String path = "/photo/" + e.getAttribute("photo");
                byte[] photo = Files.readAllBytes(new File(dir, e.getAttribute("photo")).toPath());
                if (pictureType(photo) == null) {
                    throw new IOException(e.getAttribute("photo") + " is not a picture");
                }
                pictures.put(path, photo);
                doctorNumbers.add(e.getAttribute("no"));
                doctors.put(e.getAttribute("no"), new Json().put("Name", e.getAttribute("name"))
                        .put("Department", e.getAttribute("department")).put("Photourl", path)
                        .put("Desc", e.getTextContent().trim()).put("Age", e.getAttribute("age"))
                        .put("Sex", e.getAttribute("sex")));
            }
            for (Element e : elements(root, "session")) {
                Json doctor = doctors.get(e.getAttribute("doctor"));
                if (doctor == null) {
                    throw new IOException("session " + e.getAttribute("key") + ": no such doctor");
                }
                Session s = new Session(e.getAttribute("key"), doctor,
                        time(e.getAttribute("start"), now), time(e.getAttribute("end"), now),
                        Integer.parseInt(e.getAttribute("total")));
                Collections.addAll(s.booked, words(e.getAttribute("booked")));
                sessions.put(s.key, s);
            }
            for (Element e : elements(root, "message")) {
                Session s = sessions.get(e.getAttribute("session"));
                if (s == null) {
                    throw new IOException("message: no such session " + e.getAttribute("session"));
                }
                addMessage(s, time(e.getAttribute("time"), now), e.getTextContent().trim(),
                        "doctor".equals(e.getAttribute("from")));
            }
            for (Element e : elements(root, "activity")) {
                Activity a = new Activity(Integer.parseInt(e.getAttribute("total")));
                a.fields.put("Key", e.getAttribute("key"));
                a.fields.put("Title", e.getAttribute("title"));
                a.fields.put("Content", e.getTextContent().trim());
                a.fields.put("Time", e.getAttribute("time"));
                a.fields.put("Position", e.getAttribute("position"));
                Collections.addAll(a.joined, words(e.getAttribute("joined")));
                activities.put(e.getAttribute("key"), a);
            }
            for (Element e : elements(root, "knowledge")) {
                knowledge.add(new Json().put("knowledge_title", e.getAttribute("title"))
                        .put("knowledge_content", e.getTextContent().trim()));
            }
            for (Element e : elements(root, "record")) {
                Member m = members.get(e.getAttribute("account"));
                String date = e.getAttribute("date");
                LocalDate day = date.matches("[+-]?\\d+")
                        ? now.toLocalDate().plusDays(Long.parseLong(date)) : day(date);
                if (m == null || day == null) {
                    throw new IOException("record: no such account or bad date: "
                            + e.getAttribute("account") + " " + date);
                }
                Map<String, String> record = new HashMap<>();
                for (String field : RECORD_FIELDS) {
                    record.put(field, e.getAttribute(field.substring("record_".length())));
                }
                m.records.put(day, record);
            }
        } catch (IOException e) {
            throw new IOException(dataFile + ": " + e.getMessage(), e);
        } catch (Exception e) {
            throw new IOException(dataFile + ": " + e, e);
        }
    }

    private static List<Element> elements(Element root, String tag) {
        NodeList nodes = root.getElementsByTagName(tag);
        List<Element> list = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            list.add((Element) nodes.item(i));
        }
        return list;
    }

    private static String[] words(String text) {
        return text.isBlank() ? new String[0] : text.trim().split("\\s+");
    }

    /** "yyyy-MM-dd HH:mm", or minutes relative to now such as "-30" or "+60". */
    private static LocalDateTime time(String text, LocalDateTime now) {
        return text.matches("[+-]?\\d+") ? now.plusMinutes(Long.parseLong(text))
                : LocalDateTime.parse(text, MINUTE);
    }

    /** A day written "yyyy-M-d", with or without zero padding; null if it is not one. */
    private static LocalDate day(String text) {
        try {
            return LocalDate.parse(text.trim(), DAY);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** "png", "jpeg" or "gif" by the magic bytes, else null. */
    static String pictureType(byte[] b) {
        if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "png";
        }
        if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 && (b[2] & 0xff) == 0xff) {
            return "jpeg";
        }
        if (b.length > 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F' && b[3] == '8') {
            return "gif";
        }
        return null;
    }

    synchronized byte[] picture(String path) {
        return pictures.get(path);
    }

    // ---- staff and doctors, from the console ----

    synchronized boolean approve(String account) {
        Member m = members.get(account);
        if (m == null || !m.waiting) {
            return false;
        }
        m.waiting = false;
        return true;
    }

    synchronized boolean reply(String advisoryId, String text) {
        Session s = sessions.get(advisoryId);
        if (s == null || text == null || text.isBlank()) {
            return false;
        }
        addMessage(s, LocalDateTime.now(), text, true);
        return true;
    }

    private void addMessage(Session s, LocalDateTime time, String text, boolean fromDoctor) {
        long key = nextMessageKey++;
        s.messages.put(key, new Json().put("Key", String.valueOf(key)).put("DateTime", time.format(STAMP))
                .put("Msg", text).put("Type", fromDoctor ? "1" : "0"));
    }

    // ---- the SOAP methods ----

    /** Runs a method with its properties (a nil property is absent); null for an unknown method. */
    synchronized Reply call(String method, Map<String, String> p) {
        switch (method) {
            case "login": return login(p);
            case "regist": return regist(p);
            case "imageupload": return imageUpload(p);
            case "findpassword": return findPassword(p);
            case "changepassword": return changePassword(p);
            case "getpersonalrecordbydate": return recordByDate(p);
            case "personalrecord": return storeRecord(p);
            case "personalrecordhistory": return recordHistory(p);
            case "activitylist": return activityList(p);
            case "activityreservation": return activityReservation(p);
            case "doctoradvicelist": return sessionList(p, false);
            case "mydoctoradvicelist": return sessionList(p, true);
            case "doctoradvicereservation": return sessionReservation(p);
            case "getdoctoradvicestate": return sessionState(p);
            case "messagelist": return messageList(p);
            case "messagelistbyid": return messagesAfter(p);
            case "messagesend": return messageSend(p);
            case "knowledgelist": return page(p, knowledge);
            default: return null;
        }
    }

    private static String get(Map<String, String> p, String name) {
        String value = p.get(name);
        return value == null ? "" : value;
    }

    private static Reply reply(int result, String message) {
        return new Reply(result, message, List.of(), new Json());
    }

    /** The pageindex-th page (from 1) of the rows; past the end, an empty list. */
    private static Reply page(Map<String, String> p, List<Json> rows) {
        int page;
        try {
            page = Integer.parseInt(get(p, "pageindex").trim());
        } catch (NumberFormatException e) {
            page = 1;
        }
        long from = (page - 1L) * PAGE_SIZE;
        List<Json> list = page < 1 || from >= rows.size() ? List.of()
                : rows.subList((int) from, (int) Math.min(from + PAGE_SIZE, rows.size()));
        return new Reply(1, "", list, new Json());
    }

    private Reply login(Map<String, String> p) {
        Member m = members.get(get(p, "member_account"));
        if (m == null) {
            return reply(-2, "账户不存在");
        }
        if (!m.password.equals(get(p, "member_pwd"))) {
            return reply(-1, "账户或者密码不正确");
        }
        if (m.waiting) {
            return reply(-3, "账户正在等待审核");
        }
        return reply(1, "登录成功");
    }

    private Reply regist(Map<String, String> p) {
        String account = get(p, "member_account"), method = get(p, "member_cfmmethod");
        String no = get(p, "member_no"), photo = get(p, "member_photourl");
        if (account.isEmpty()) {
            return reply(0, "账户不能为空");
        }
        if (members.containsKey(account)) {
            return reply(-1, "已存在用户名");
        }
        if (method.equals("1") && !members.containsKey(no)) {
            return reply(-2, "推荐会员账号不存在");
        } else if (method.equals("2") && !doctorNumbers.contains(no)) {
            return reply(-3, "医生编号不存在");
        } else if (method.equals("3") && !pictures.containsKey(photo)) {
            return reply(-4, "上传图片路径错误");
        } else if (!method.matches("[123]")) {
            return reply(0, "确认方式不正确");
        }
        members.put(account, new Member(account, get(p, "member_pwd"), get(p, "member_mobile"),
                method.equals("3")));
        if (method.equals("3")) {
            System.out.println("[审核] 新会员 " + account + "（" + get(p, "member_name") + "）等待审核，病历图片 "
                    + photo + "；通过请输入: approve " + account);
        }
        return reply(1, "注册成功");
    }

    private Reply imageUpload(Map<String, String> p) {
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(get(p, "data"));
        } catch (IllegalArgumentException e) {
            data = new byte[0];
        }
        String type = pictureType(data);
        if (type == null) {
            return reply(0, "不是图片");
        }
        String path = "/upload/" + nextUpload++ + (type.equals("jpeg") ? ".jpg" : "." + type);
        pictures.put(path, data);
        return reply(1, path);
    }

    private Reply findPassword(Map<String, String> p) {
        Member m = members.get(get(p, "member_account"));
        if (m == null) {
            return reply(-2, "用户不存在");
        }
        if (!m.mobile.equals(get(p, "member_mobile"))) {
            return reply(-1, "手机号码与账户不符");
        }
        m.password = String.format("%06d", random.nextInt(1_000_000));
        System.out.println("[短信] 发往 " + m.mobile + "：您的账户 " + m.account + " 的新密码是 " + m.password
                + "，请登录后及时修改。");
        return reply(1, "新密码已通过短信发送");
    }

    private Reply changePassword(Map<String, String> p) {
        Member m = members.get(get(p, "member_account"));
        if (m == null) {
            return reply(-2, "用户不存在");
        }
        if (!m.password.equals(get(p, "member_pwdold"))) {
            return reply(-1, "原密码不正确");
        }
        if (get(p, "member_pwdnew").isEmpty()) {
            return reply(0, "新密码不能为空");
        }
        m.password = get(p, "member_pwdnew");
        return reply(1, "修改成功");
    }

    private static Json recordJson(LocalDate day, Map<String, String> record) {
        Json row = new Json().put("record_date", day.format(DAY));
        for (String field : RECORD_FIELDS) {
            row.put(field, record.get(field));
        }
        return row;
    }

    private Reply recordByDate(Map<String, String> p) {
        Member m = members.get(get(p, "member_account"));
        LocalDate day = day(get(p, "record_date"));
        Map<String, String> record = m == null || day == null ? null : m.records.get(day);
        if (record == null) {
            return reply(0, "该日期没有记录");
        }
        return new Reply(1, "", List.of(), recordJson(day, record));
    }

    private Reply storeRecord(Map<String, String> p) {
        Member m = members.get(get(p, "member_account"));
        if (m == null) {
            return reply(2, "会员账号错误");
        }
        LocalDate day = day(get(p, "record_date"));
        if (day == null) {
            return reply(0, "日期格式不正确");
        }
        Map<String, String> record = new HashMap<>();
        for (String field : RECORD_FIELDS) {
            record.put(field, get(p, field));
        }
        m.records.put(day, record);
        return reply(1, "提交成功");
    }

    private Reply recordHistory(Map<String, String> p) {
        Member m = members.get(get(p, "member_account"));
        List<Json> rows = new ArrayList<>();
        if (m != null) {
            m.records.forEach((day, record) -> rows.add(recordJson(day, record)));
        }
        return page(p, rows);
    }

    private Reply activityList(Map<String, String> p) {
        String account = get(p, "member_account");
        List<Json> rows = new ArrayList<>();
        for (Activity a : activities.values()) {
            Json row = new Json();
            a.fields.forEach(row::put);
            rows.add(row.put("Current", String.valueOf(a.joined.size()))
                    .put("Total", String.valueOf(a.total))
                    .put("Join", String.valueOf(a.joined.contains(account))));
        }
        return page(p, rows);
    }

    private Reply activityReservation(Map<String, String> p) {
        Activity a = activities.get(get(p, "activity_Id"));
        String account = get(p, "member_account");
        if (a == null || !members.containsKey(account) || a.joined.contains(account)) {
            return reply(-1, "参与失败");
        }
        if (a.joined.size() >= a.total) {
            return reply(1, "人数已满");
        }
        a.joined.add(account);
        return reply(0, "参与成功");
    }

    private Reply sessionList(Map<String, String> p, boolean booked) {
        String account = get(p, "member_account");
        List<Json> rows = new ArrayList<>();
        sessions.values().stream().sorted(Comparator.comparing((Session s) -> s.start))
                .filter(s -> s.booked.contains(account) == booked)
                .forEach(s -> rows.add(new Json().put("Key", s.key)
                        .put("Current", String.valueOf(s.booked.size()))
                        .put("Total", String.valueOf(s.total)).put("Date", s.start.format(DATE))
                        .put("StartTime", s.start.format(TIME)).put("EndTime", s.end.format(TIME))
                        .put("Doctor", s.doctor)));
        return page(p, rows);
    }

    private Reply sessionReservation(Map<String, String> p) {
        Session s = sessions.get(get(p, "advisory_id"));
        String account = get(p, "member_account");
        if (s == null || !members.containsKey(account)) {
            return reply(-1, "预约失败");
        }
        if (s.booked.contains(account)) {
            return reply(2, "已经预约过");
        }
        if (s.booked.size() >= s.total) {
            return reply(1, "预约人数已满");
        }
        s.booked.add(account);
        return reply(0, "预约成功");
    }

    private Reply sessionState(Map<String, String> p) {
        Session s = sessions.get(get(p, "advisory_id"));
        LocalDateTime now = LocalDateTime.now();
        if (s == null) {
            return reply(-2, "无相关信息");
        }
        if (now.isBefore(s.start)) {
            return reply(1, "未到咨询时间");
        }
        if (!now.isBefore(s.end)) {
            return reply(-1, "咨询时间已经结束");
        }
        return reply(0, "咨询进行中");
    }

    private Reply messageList(Map<String, String> p) {
        Session s = sessions.get(get(p, "advisory_id"));
        return page(p, s == null ? List.of() : new ArrayList<>(s.messages.values()));
    }

    private Reply messagesAfter(Map<String, String> p) {
        Session s = sessions.get(get(p, "advisory_id"));
        long after;
        try {
            after = Long.parseLong(get(p, "message_id").trim());
        } catch (NumberFormatException e) {
            after = 0; // empty or nil: every message
        }
        List<Json> rows = s == null ? List.of()
                : new ArrayList<>(s.messages.tailMap(after, false).values());
        return new Reply(1, "", rows, new Json());
    }

    private Reply messageSend(Map<String, String> p) {
        Session s = sessions.get(get(p, "advisory_id"));
        String account = get(p, "member_account"), content = get(p, "content");
        if (s == null || content.isBlank()) {
            return reply(1, "参数无效");
        }
        if (!s.booked.contains(account)) {
            return reply(-1, "未预约此咨询");
        }
        if (!LocalDateTime.now().isBefore(s.end)) {
            return reply(2, "咨询时间已经结束");
        }
        addMessage(s, LocalDateTime.now(), content, false);
        System.out.println("[咨询 " + s.key + "] " + account + "：" + content
                + "（回复请输入: reply " + s.key + " 内容）");
        return reply(0, "发送成功");
    }
}
