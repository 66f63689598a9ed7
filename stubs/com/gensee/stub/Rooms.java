// Stand-in for the live site's room records (the real ones live in the site's database). Shared
// by the site login (SiteHandler) and the live room engine (NativePlayer): both answer from the
// rooms in stubs/data/rooms.json.
package com.gensee.stub;

import com.gensee.common.RoleType;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class Rooms {
    private static final String DATA_FILE = "stubs/data/rooms.json";

    public static class Teacher {
        public long id;
        public String name;
        /** RoleType bits, e.g. 67: host, presenter and mini-class teacher */
        public int role = RoleType.ROLE_HOST | RoleType.ROLE_PRESENTOR;
    }

    public static class Idc {
        public String idcId;
        public String description;
    }

    /** One room as the data file gives it. */
    public static class Room {
        public String number;
        public String webcastId;
        /** "training" or "webcast" */
        public String serviceType;
        public String subject;
        public long siteId;
        /** join password per role; a missing one means the role may not join */
        public String attendeePwd;
        public String panelistPwd;
        public String hostPwd;
        /** "live" or "paused" */
        public String state = "live";
        /** epoch ms before which the room cannot be entered; 0 = any time */
        public long startTime;
        public boolean webOnly;
        public boolean mobileDisabled;
        public Teacher teacher;
        public boolean chatEnabled = true;
        public boolean qaEnabled = true;
        public boolean privateChat = true;
        /** words the site's sensitive-word list holds (served by SiteHandler) */
        public List<String> sensitiveWords = new ArrayList<String>();
        public List<Idc> idcs = new ArrayList<Idc>();
    }

    private static class Data {
        List<Room> rooms = new ArrayList<Room>();
    }

    private static List<Room> rooms;

    /** All rooms; a run may add one before the app asks for it. */
    public static synchronized List<Room> all() {
        if (rooms == null) {
            rooms = read().rooms;
        }
        return rooms;
    }

    public static synchronized Room byNumber(String serviceType, String number) {
        for (Room room : all()) {
            if (room.number != null && room.number.equals(number)
                    && (serviceType == null || serviceType.equals(room.serviceType))) {
                return room;
            }
        }
        return null;
    }

    public static synchronized Room byWebcastId(String webcastId) {
        for (Room room : all()) {
            if (room.webcastId != null && room.webcastId.equals(webcastId)) {
                return room;
            }
        }
        return null;
    }

    /** stubs/data/rooms.json, looked for from the working directory up. */
    private static Data read() {
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (dir != null && !new File(dir, DATA_FILE).isFile()) {
            dir = dir.getParentFile();
        }
        if (dir == null) {
            throw new IllegalStateException(DATA_FILE + " not found from " + System.getProperty("user.dir"));
        }
        try {
            Reader reader = new InputStreamReader(new FileInputStream(new File(dir, DATA_FILE)), Charset.forName("UTF-8"));
            try {
                return new Gson().fromJson(reader, Data.class);
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + DATA_FILE, e);
        }
    }
}
