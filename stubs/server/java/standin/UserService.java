// Stand-in for the account side of the app's backend (user.php, verify.php, phone.php, userinfo.php, collect.php,
// address.php, trip.php, location.php, localstate.php): keeps users, verification codes, collects, addresses,
// trips and reported locations in memory and answers with the JSON of the app's model classes.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.function.Function;

import ouyu.fuzhou.com.ouyu.model.Address;
import ouyu.fuzhou.com.ouyu.model.AddressData;
import ouyu.fuzhou.com.ouyu.model.Collect;
import ouyu.fuzhou.com.ouyu.model.CollectData;
import ouyu.fuzhou.com.ouyu.model.DateLocation;
import ouyu.fuzhou.com.ouyu.model.Location;
import ouyu.fuzhou.com.ouyu.model.LoginInfo;
import ouyu.fuzhou.com.ouyu.model.Point;
import ouyu.fuzhou.com.ouyu.model.RequestResult;
import ouyu.fuzhou.com.ouyu.model.Route;
import ouyu.fuzhou.com.ouyu.model.Trip;
import ouyu.fuzhou.com.ouyu.model.TripList;
import ouyu.fuzhou.com.ouyu.model.TripResult;
import ouyu.fuzhou.com.ouyu.model.UserInfo;
import ouyu.fuzhou.com.ouyu.model.Verify;

import static standin.StandInServer.num;
import static standin.StandInServer.trim;

class UserService {

    static class User {
        final String uid;
        String phone;
        final List<Collect> collects = new ArrayList<>();
        final List<Address> addresses = new ArrayList<>();
        final List<Trip> trips = new ArrayList<>();
        final List<DateLocation> locations = new ArrayList<>();
        int localState;

        User(String uid) {
            this.uid = uid;
        }
    }

    private static final Type ROUTES = new TypeToken<List<Route>>() {}.getType();
    private static final Type LOCATIONS = new TypeToken<List<DateLocation>>() {}.getType();

    final List<String> smsOutbox = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Long> codeTimes = new HashMap<>();
    private final Random random = new Random();
    private final Gson gson = new Gson();
    private int nextUid = 10001, nextIndex = 1;

    /** The JSON reply, or null when name/request is not one of these endpoints. */
    synchronized String handle(String name, String request, Map<String, String> p) {
        switch (name) {
            case "user.php": return user(p);
            case "verify.php": return verify(p);
            case "phone.php": return request == null || request.equals("modify") ? phone(p, request != null) : null;
            case "userinfo.php": return "index".equals(request) ? userInfo(p) : null;
            case "collect.php": return collect(request, p);
            case "address.php": return address(request, p);
            case "trip.php": return trip(request, p);
            case "location.php": return location(p);
            case "localstate.php": return localState(p);
            default: return null;
        }
    }

    /** What f reads from the user with this uid (under the service's lock), or null for an unknown uid. */
    synchronized <T> T read(String uid, Function<User, T> f) {
        User u = users.get(uid);
        return u == null ? null : f.apply(u);
    }

    synchronized String lastCode(String phone) {
        return codes.get(digits(phone));
    }

    private User userOf(Map<String, String> p) {
        return users.get(trim(p.get("uid")));
    }

    private static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("\\s", "");
    }

    // type 1 new user; 2 known uid; 3 known uid with its phone. 0 = new uid issued, 1 = uid confirmed,
    // 2 = the phone is not that user's.
    private String user(Map<String, String> p) {
        int type = num(p.get("type"), 1);
        User u = userOf(p);
        UserInfo r = new UserInfo();
        if (type == 3 && (u == null || !digits(p.get("phone")).equals(u.phone))) {
            r.setResult(2);
        } else if (type != 1 && u != null) {
            r.setResult(1);
        } else {
            u = new User(String.valueOf(nextUid++));
            users.put(u.uid, u);
            r.setResult(0);
        }
        if (u != null) {
            r.setUid(u.uid);
        }
        return gson.toJson(r);
    }

    // 0 sent, 1 not 11 digits, 2 asked again within 60 s.
    private String verify(Map<String, String> p) {
        String phone = digits(p.get("phone"));
        long now = System.currentTimeMillis();
        Verify r = new Verify();
        if (!phone.matches("\\d{11}")) {
            r.setResult(1);
        } else if (codeTimes.containsKey(phone) && now - codeTimes.get(phone) < 60000) {
            r.setResult(2);
        } else {
            String code = String.format("%04d", random.nextInt(10000));
            codes.put(phone, code);
            codeTimes.put(phone, now);
            smsOutbox.add(phone + " " + code);
            System.out.println("[stand-in SMS] to " + phone + ": 验证码 " + code);
            r.setResult(0);
        }
        return gson.toJson(r);
    }

    // Login and modify: 1 no uid, 2 bad phone, 3 wrong code, 4 bind failed (unknown uid; for modify also a phone
    // owned by another user). A login with a phone that already has an owner signs in as that owner.
    private String phone(Map<String, String> p, boolean modify) {
        String uid = trim(p.get("uid")), phone = digits(p.get("phone")), code = trim(p.get("verification"));
        User u = users.get(uid), owner = null;
        for (User x : users.values()) {
            if (phone.equals(x.phone)) {
                owner = x;
            }
        }
        LoginInfo r = new LoginInfo();
        if (uid.isEmpty()) {
            r.setResult(1);
        } else if (!phone.matches("\\d{11}")) {
            r.setResult(2);
        } else if (code.isEmpty() || !code.equals(codes.get(phone))) {
            r.setResult(3);
        } else if (modify ? u == null || owner != null && owner != u : u == null && owner == null) {
            r.setResult(4);
        } else {
            codes.remove(phone);
            if (owner == null) {
                u.phone = phone;
                owner = u;
            }
            r.setResult(0);
            r.setUid(owner.uid);
            r.setPhone(phone);
        }
        return gson.toJson(r);
    }

    private String userInfo(Map<String, String> p) {
        User u = userOf(p);
        UserInfo r = new UserInfo();
        r.setResult(u == null ? 1 : 0);
        if (u != null) {
            r.setUid(u.uid);
            r.setNickname("");
            r.setPhone(u.phone == null ? "" : u.phone);
            r.setFace(StandInServer.BASE + "img/face_" + u.uid + ".png");
        }
        return gson.toJson(r);
    }

    // create/delete: 1 unknown uid, 2 bad type or id / no such collect, 3 already collected.
    private String collect(String request, Map<String, String> p) {
        if (!"index".equals(request) && !"create".equals(request) && !"delete".equals(request)) {
            return null;
        }
        User u = userOf(p);
        CollectData r = new CollectData();
        if (u == null || request.equals("index")) { // always a list: the app keeps it as its collect list
            r.setResult(u == null ? 1 : 0);
            r.setCollectionList(u == null ? new ArrayList<Collect>() : new ArrayList<>(u.collects));
            return gson.toJson(r);
        }
        int type = num(p.get("type"), 0);
        String stop = type == 1 ? trim(p.get("stopid")) : null, line = type == 2 ? trim(p.get("lineid")) : null;
        String index = trim(p.get("index_id"));
        Collect found = null;
        for (Collect c : u.collects) {
            boolean same = c.getType() == type && Objects.equals(c.getStopid(), stop) && Objects.equals(c.getLineid(), line);
            if (request.equals("delete") && !index.isEmpty() ? c.getIndex_id().equals(index) : same) {
                found = c;
            }
        }
        if (request.equals("create")) {
            if (type != 1 && type != 2 || (type == 1 ? stop : line).isEmpty()) {
                r.setResult(2);
            } else if (found != null) {
                r.setResult(3);
            } else {
                found = new Collect();
                found.setIndex_id(String.valueOf(nextIndex++));
                found.setType(type);
                found.setStopid(stop);
                found.setLineid(line);
                u.collects.add(found);
            }
        } else if (found == null) {
            r.setResult(2);
        } else {
            u.collects.remove(found);
        }
        if (r.getResult() == 0) {
            r.setIndex_id(found.getIndex_id());
            r.setType(found.getType());
            r.setStopid(found.getStopid());
            r.setLineid(found.getLineid());
        }
        return gson.toJson(r);
    }

    // Types: 1 home, 2 company, 0 other. Codes: 1 uid, 2 index_id, 3 type, 4 coordinates missing, 5 failed (a second
    // home or company), 6 coordinates empty, 7 home/company not deletable, 8 the same coordinates twice.
    private String address(String request, Map<String, String> p) {
        User u = userOf(p);
        if ("index".equals(request)) {
            AddressData d = new AddressData();
            d.setUid(trim(p.get("uid")));
            d.setResult(u == null ? 1 : 0);
            d.setAddrList(u == null ? new ArrayList<Address>() : new ArrayList<>(u.addresses));
            return gson.toJson(d);
        }
        boolean create = "create".equals(request);
        if (!create && !"update".equals(request) && !"delete".equals(request)) {
            return null;
        }
        Address a = null;
        int result = 0;
        if (u == null) {
            result = 1;
        } else if (!create && (a = addressOf(u, p.get("index_id"))) == null) {
            result = 2;
        } else if (request.equals("delete")) {
            result = a.getType() != 0 ? 7 : 0;
            if (result == 0) {
                u.addresses.remove(a);
            }
        } else {
            int type = num(p.get("type"), -1);
            String lat = p.get("location[lat]"), lng = p.get("location[lng]");
            if (type < 0 || type > 2) {
                result = 3;
            } else if (lat == null || lng == null) {
                result = 4;
            } else if (lat.trim().isEmpty() || lng.trim().isEmpty()) {
                result = 6;
            } else {
                for (Address o : u.addresses) {
                    if (o != a && o.getLocation().getLat().equals(lat.trim()) && o.getLocation().getLng().equals(lng.trim())) {
                        result = 8;
                    } else if (create && type != 0 && o.getType() == type) {
                        result = 5;
                    }
                }
            }
            if (result == 0) {
                if (create) {
                    a = new Address();
                    a.setIndex_id(nextIndex++);
                    a.setType(type);
                    a.setUid(u.uid);
                    u.addresses.add(a);
                }
                Location location = new Location();
                location.setLat(lat.trim());
                location.setLng(lng.trim());
                a.setLocation(location);
                a.setDescription(p.get("description"));
            }
        }
        if (result != 0) {
            a = new Address();
            a.setResult(result);
        }
        return gson.toJson(a);
    }

    private static Address addressOf(User u, String index) {
        for (Address a : u.addresses) {
            if (String.valueOf(a.getIndex_id()).equals(trim(index))) {
                return a;
            }
        }
        return null;
    }

    // 1 unknown uid, 2 unknown index_id. repeat_type comes back as strings ("1"), which the app's
    // Integer.parseInt(day + "") can read; route is kept as sent.
    private String trip(String request, Map<String, String> p) {
        User u = userOf(p);
        if ("index".equals(request)) {
            TripList l = new TripList();
            l.setResult(u == null ? 1 : 0);
            l.setTripList(u == null ? null : new ArrayList<>(u.trips));
            return gson.toJson(l);
        }
        boolean create = "create".equals(request);
        if (!create && !"update".equals(request) && !"delete".equals(request)) {
            return null;
        }
        TripResult r = new TripResult();
        Trip t = null;
        if (u == null) {
            r.setResult(1);
        } else if (!create && (t = tripOf(u, p.get("index_id"))) == null) {
            r.setResult(2);
        } else if (request.equals("delete")) {
            u.trips.remove(t);
        } else {
            if (create) {
                t = new Trip();
                t.setIndex_id(nextIndex++);
                u.trips.add(t);
            }
            t.setDescrible(p.get("describle"));
            t.setBeginPoint(point(p, "beginPoint"));
            t.setEndPoint(point(p, "endPoint"));
            t.setArrivetime(p.get("arrivetime"));
            t.setIsopen(num(p.get("isopen"), 1));
            List<Object> days = null;
            if (p.get("repeat_type") != null) {
                days = new ArrayList<>();
                for (JsonElement day : JsonParser.parseString(p.get("repeat_type")).getAsJsonArray()) {
                    days.add(day.getAsString());
                }
            }
            t.setRepeat_type(days);
            t.setRoute(p.get("route") == null ? null : gson.<List<Route>>fromJson(p.get("route"), ROUTES));
        }
        if (t != null) {
            r.setUid(u.uid);
            r.setIndex_id(t.getIndex_id());
            r.setDescrible(t.getDescrible());
            r.setBegin_point(t.getBeginPoint());
            r.setEnd_point(t.getEndPoint());
            r.setArrivetime(t.getArrivetime());
            r.setIsopen(t.getIsopen());
            r.setNotice_time(t.getNotice_time());
            r.setRoute(t.getRoute());
            r.setRepeat_type(t.getRepeat_type());
        }
        return gson.toJson(r);
    }

    private static Trip tripOf(User u, String index) {
        for (Trip t : u.trips) {
            if (String.valueOf(t.getIndex_id()).equals(trim(index))) {
                return t;
            }
        }
        return null;
    }

    private static Point point(Map<String, String> p, String key) {
        Point point = new Point();
        point.setDec(p.get(key + "[dec]"));
        Location location = new Location();
        location.setLat(p.get(key + "[location][lat]"));
        location.setLng(p.get(key + "[location][lng]"));
        point.setLocation(location);
        return point;
    }

    // location: a JSON list of averaged fixes (DateLocation); localstate: 1 started, 0 stopped. 1 = unknown uid.
    private String location(Map<String, String> p) {
        User u = userOf(p);
        RequestResult r = new RequestResult();
        r.setResult(u == null ? 1 : 0);
        if (u != null && p.get("location") != null) {
            u.locations.addAll(gson.<List<DateLocation>>fromJson(p.get("location"), LOCATIONS));
        }
        return gson.toJson(r);
    }

    private String localState(Map<String, String> p) {
        User u = userOf(p);
        RequestResult r = new RequestResult();
        r.setResult(u == null ? 1 : 0);
        if (u != null) {
            u.localState = num(p.get("localstate"), 0);
        }
        return gson.toJson(r);
    }
}
