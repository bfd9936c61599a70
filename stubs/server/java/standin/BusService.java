// Stand-in for the backend's bus-network, live-bus and navigation endpoints (nearby.php, station.php,
// line.php, direction.php, search.php, navigation.php, index.php?request=toolbar, trip.php?request=end):
// it reads the network from Contacts.db, runs buses along every direction with the clock, plans
// walk-ride-walk routes and follows a user's navigation from the locations they report.
package standin;

import com.google.gson.Gson;

import org.joda.time.DateTime;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ouyu.fuzhou.com.ouyu.model.Bus;
import ouyu.fuzhou.com.ouyu.model.Direction;
import ouyu.fuzhou.com.ouyu.model.DirectionData;
import ouyu.fuzhou.com.ouyu.model.Line;
import ouyu.fuzhou.com.ouyu.model.LineCurrentResult;
import ouyu.fuzhou.com.ouyu.model.LineSiteResult;
import ouyu.fuzhou.com.ouyu.model.Location;
import ouyu.fuzhou.com.ouyu.model.Navigation;
import ouyu.fuzhou.com.ouyu.model.Path;
import ouyu.fuzhou.com.ouyu.model.Plan;
import ouyu.fuzhou.com.ouyu.model.Point;
import ouyu.fuzhou.com.ouyu.model.RequestResult;
import ouyu.fuzhou.com.ouyu.model.Route;
import ouyu.fuzhou.com.ouyu.model.SearchResultModel;
import ouyu.fuzhou.com.ouyu.model.Site;
import ouyu.fuzhou.com.ouyu.model.Station;
import ouyu.fuzhou.com.ouyu.model.StationTime;
import ouyu.fuzhou.com.ouyu.model.Toolbar;

/** Stand-in for the backend's bus-network, live-bus and navigation endpoints. */
public class BusService {
    private static final int DWELL = 20;             // s a bus stands at each stop
    private static final double BUS_SPEED = 6.0;     // m/s between stops
    private static final int HEADWAY = 180;          // s between two buses of a direction
    private static final double WALK_SPEED = 1.6;    // m/s, as the app reckons walk times
    private static final double MAX_WALK = 1200;     // m to or from a stop
    private static final double NEAR = 50;           // m: "at" a stop or the destination
    private static final int PAGE = 10, MAX_PLANS = 3;

    /** One direction: its stations in order, the second a bus reaches each after the first, its path. */
    private static class Dir {
        String id, lineID, lineName;
        List<Station> stations = new ArrayList<>();
        int[] arrive;
        List<String> path;
    }

    /** A ride on a direction from station i to j, with the walks and the arrival time (ms). */
    private static class Ride {
        Dir d;
        int i, j, walk1, walk2;
        long arrive;
    }

    /** The navigation a user started: the route and how far along it they are. */
    private static class Nav {
        List<Route> route;
        int status = 1, routeIndex;
    }

    private final Map<String, Station> stations = new LinkedHashMap<>();
    private final Map<String, Site> sites = new LinkedHashMap<>();
    private final Map<String, Line> lines = new LinkedHashMap<>();
    private final Map<String, Dir> dirs = new LinkedHashMap<>();
    private final Map<String, Nav> navigations = new HashMap<>();
    private final Gson gson = new Gson();

    public BusService(File contactsDb) {
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + contactsDb.getPath());
             Statement s = c.createStatement()) {
            ResultSet r = s.executeQuery("select * from tr_station order by stationID");
            while (r.next()) {
                Station st = new Station();
                st.setStationID(r.getString("stationID"));
                st.setSiteID(r.getString("siteID"));
                st.setSiteName(r.getString("siteName"));
                st.setLat(r.getDouble("lat"));
                st.setLng(r.getDouble("lng"));
                st.setDirectionIDList(r.getString("directionIDList"));
                stations.put(st.getStationID(), st);
            }
            r = s.executeQuery("select * from tr_site order by siteID");
            while (r.next()) {
                Site site = new Site();
                site.setSiteID(r.getString("siteID"));
                site.setName(r.getString("name"));
                site.setLat(r.getDouble("lat"));
                site.setLng(r.getDouble("lng"));
                for (String id : r.getString("stationIDList").split(";")) {
                    site.addStationID(id);
                }
                sites.put(site.getSiteID(), site);
            }
            r = s.executeQuery("select * from tr_line order by lineID");
            while (r.next()) {
                Line line = new Line();
                line.setLineID(r.getString("lineID"));
                line.setMark(r.getString("name"));
                line.setDirectionIDList(r.getString("directionIDList"));
                lines.put(line.getLineID(), line);
            }
            r = s.executeQuery("select * from tr_direction order by directionID");
            while (r.next()) {
                Dir d = new Dir();
                d.id = r.getString("directionID");
                d.lineID = r.getString("lineID");
                d.lineName = r.getString("lineName");
                for (String id : r.getString("stationIDList").split(";")) {
                    d.stations.add(stations.get(id));
                }
                d.path = gson.fromJson(r.getString("path"), Path.class).getStepPoints();
                d.arrive = new int[d.stations.size()];
                for (int k = 1; k < d.arrive.length; k++) {
                    d.arrive[k] = d.arrive[k - 1] + DWELL + (int) Math.round(metres(d.stations.get(k - 1), d.stations.get(k)) / BUS_SPEED);
                }
                dirs.put(d.id, d);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("cannot read " + contactsDb, e);
        }
    }

    /** The JSON reply, or null when this path/request is not one of these endpoints. */
    public synchronized String handle(String path, String request, Map<String, String> params) {
        switch (path) {
            case "/nearby.php": {
                Station st = nearest(num(params, "location[lat]"), num(params, "location[lng]"));
                return gson.toJson(siteResult(sites.get(st.getSiteID()), st.getStationID()));
            }
            case "/station.php": {
                Site site = sites.get(params.get("sid"));
                return gson.toJson(siteResult(site, site == null ? null : site.getStationIDList().get(0)));
            }
            case "/line.php": {
                LineCurrentResult result = new LineCurrentResult();
                result.setDirectionList(directions(lines.get(params.get("lid"))));
                return gson.toJson(result);
            }
            case "/direction.php": {
                Dir d = dirs.get(params.get("directionID"));
                LineCurrentResult result = new LineCurrentResult();
                result.setBusList(d == null ? new ArrayList<Bus>() : buses(d));
                return gson.toJson(result);
            }
            case "/search.php":
                return search(params);
            case "/navigation.php":
                return request == null ? plans(params) : "start".equals(request) ? start(params) : null;
            case "/index.php":
                return "toolbar".equals(request) ? toolbar(params) : null;
            case "/trip.php":
                if (!"end".equals(request)) {
                    return null;
                }
                navigations.remove(params.get("uid"));
                return gson.toJson(new RequestResult());
            default:
                return null;
        }
    }

    // ---- network, buses ----

    /**
     * The lines through a site, each with its directions and their buses. A line's default direction is
     * one that does not end at this site (one can board it), the given station's before others. The
     * stop-to-stop times run in order along each direction, as BusInfoUtils sums them.
     */
    private LineSiteResult siteResult(Site site, String stationID) {
        LineSiteResult result = new LineSiteResult();
        result.setStationID(stationID);
        List<Line> lineList = new ArrayList<>();
        List<StationTime> times = new ArrayList<>();
        result.setLineList(lineList);
        result.setStationTimeList(times);
        if (site == null) {
            return result;
        }
        result.setSiteID(site.getSiteID());
        Map<String, Line> byLine = new LinkedHashMap<>();
        Map<String, Integer> preference = new HashMap<>();
        for (String id : site.getStationIDList()) {
            Station st = stations.get(id);
            Dir d = dirs.get(st.getDirectionIDList());
            int pref = (d.stations.indexOf(st) < d.stations.size() - 1 ? 2 : 0) + (id.equals(stationID) ? 1 : 0);
            if (!byLine.containsKey(d.lineID)) {
                Line line = new Line();
                line.setLineID(d.lineID);
                line.setMark(lines.get(d.lineID).getMark());
                byLine.put(d.lineID, line);
            } else if (pref <= preference.get(d.lineID)) {
                continue;
            }
            byLine.get(d.lineID).setDefaultDirectionID(d.id);
            preference.put(d.lineID, pref);
        }
        for (Line line : byLine.values()) {
            line.setDirectionList(directions(lines.get(line.getLineID())));
            lineList.add(line);
            for (String id : lines.get(line.getLineID()).getDirectionIDList().split(";")) {
                Dir d = dirs.get(id);
                for (int k = 0; k + 1 < d.stations.size(); k++) {
                    StationTime time = new StationTime();
                    time.setSIDA(d.stations.get(k).getStationID());
                    time.setSIDB(d.stations.get(k + 1).getStationID());
                    time.setTime(d.arrive[k + 1] - d.arrive[k]);
                    times.add(time);
                }
            }
        }
        return result;
    }

    private List<Direction> directions(Line line) {
        List<Direction> list = new ArrayList<>();
        if (line != null) {
            for (String id : line.getDirectionIDList().split(";")) {
                Direction direction = new Direction();
                direction.setDirectionID(id);
                direction.setLineID(line.getLineID());
                direction.setBusList(buses(dirs.get(id)));
                list.add(direction);
            }
        }
        return list;
    }

    /**
     * The buses on a direction now. A bus reaches the first stop every HEADWAY seconds, stands DWELL
     * seconds at each stop (state "2", arrived) and drives on to the next (state "1"), leaving service
     * after standing at the last stop.
     */
    private List<Bus> buses(Dir d) {
        List<Bus> list = new ArrayList<>();
        long now = System.currentTimeMillis() / 1000;
        long phase = phase(d);
        int last = d.stations.size() - 1;
        for (long m = Math.floorDiv(now - phase, HEADWAY); ; m--) {
            long e = now - phase - m * HEADWAY;
            if (e >= d.arrive[last] + DWELL) {
                break;
            }
            int k = last;
            while (d.arrive[k] > e) {
                k--;
            }
            Station at = d.stations.get(k);
            Bus bus = new Bus();
            bus.setBusID(d.id + String.format("%02d", Math.floorMod(m, 100)));
            bus.setMyCurDirection(d.id);
            if (e - d.arrive[k] < DWELL) {
                bus.setState("2");
                bus.setTargetStationID(at.getStationID());
                bus.setCurPos(location(at.getLat(), at.getLng()));
            } else {
                Station next = d.stations.get(k + 1);
                double f = (e - d.arrive[k] - DWELL) / (double) (d.arrive[k + 1] - d.arrive[k] - DWELL);
                bus.setState("1");
                bus.setTargetStationID(next.getStationID());
                bus.setCurPos(location(at.getLat() + f * (next.getLat() - at.getLat()), at.getLng() + f * (next.getLng() - at.getLng())));
            }
            list.add(bus);
        }
        return list;
    }

    /** Second of the HEADWAY cycle at which a direction's buses reach its first stop. */
    private static long phase(Dir d) {
        return Long.parseLong(d.id) * 37 % HEADWAY;
    }

    /** Stations (one per site) and lines whose names hold every word, ten a page. */
    private String search(Map<String, String> params) {
        String text = params.get("params") == null ? "" : params.get("params").trim();
        String[] words = text.split("\\s+");
        List<Object> found = new ArrayList<>();
        for (Site site : sites.values()) {
            if (holds(site.getName(), words)) {
                Station st = new Station();
                st.setStationID(site.getStationIDList().get(0));
                st.setSiteID(site.getSiteID());
                st.setSiteName(site.getName());
                st.setLat(site.getLat());
                st.setLng(site.getLng());
                found.add(st);
            }
        }
        for (Line line : lines.values()) {
            if (holds(line.getMark(), words)) {
                Line l = new Line();
                l.setLineID(line.getLineID());
                l.setMark(line.getMark());
                l.setDefaultDirectionID(line.getDirectionIDList().split(";")[0]);
                found.add(l);
            }
        }
        int page = params.get("page") == null ? 1 : Math.max(1, Integer.parseInt(params.get("page")));
        SearchResultModel result = new SearchResultModel();
        result.setStationList(new ArrayList<Station>());
        result.setLineList(new ArrayList<Line>());
        result.setTotalPage((found.size() + PAGE - 1) / PAGE);
        for (Object o : found.subList(Math.min((page - 1) * PAGE, found.size()), Math.min(page * PAGE, found.size()))) {
            if (o instanceof Station) {
                result.getStationList().add((Station) o);
            } else {
                result.getLineList().add((Line) o);
            }
        }
        return gson.toJson(result);
    }

    private static boolean holds(String name, String[] words) {
        for (String w : words) {
            if (!name.contains(w)) {
                return false;
            }
        }
        return true;
    }

    // ---- route planning ----

    /**
     * Plans walk - ride one direction - walk from origin to destination, taking the next bus that
     * reaches the boarding stop after the walk there; rides that walk more than the straight way are
     * left out. Offers the fastest ride of each direction, then rides that walk less than all offered;
     * best scores first.
     */
    private String plans(Map<String, String> params) {
        double oLat = num(params, "origin[lat]"), oLng = num(params, "origin[lng]");
        double dLat = num(params, "destination[lat]"), dLng = num(params, "destination[lng]");
        double direct = metres(oLat, oLng, dLat, dLng);
        long now = System.currentTimeMillis();
        List<Ride> rides = new ArrayList<>();
        for (Dir d : dirs.values()) {
            for (int i = 0; i + 1 < d.stations.size(); i++) {
                Station a = d.stations.get(i);
                double w1 = metres(oLat, oLng, a.getLat(), a.getLng());
                if (w1 > MAX_WALK) {
                    continue;
                }
                long atStop = now + (long) (w1 / WALK_SPEED * 1000);
                long m = (long) Math.ceil((atStop / 1000.0 - phase(d) - d.arrive[i]) / HEADWAY);
                long board = (phase(d) + m * HEADWAY + d.arrive[i]) * 1000;
                for (int j = i + 1; j < d.stations.size(); j++) {
                    Station b = d.stations.get(j);
                    double w2 = metres(b.getLat(), b.getLng(), dLat, dLng);
                    if (w2 <= MAX_WALK && w1 + w2 < direct) {
                        Ride ride = new Ride();
                        ride.d = d;
                        ride.i = i;
                        ride.j = j;
                        ride.walk1 = (int) w1;
                        ride.walk2 = (int) w2;
                        ride.arrive = board + (d.arrive[j] - d.arrive[i]) * 1000L + (long) (w2 / WALK_SPEED * 1000);
                        rides.add(ride);
                    }
                }
            }
        }
        rides.sort(Comparator.comparingLong(r -> r.arrive));
        List<Ride> chosen = new ArrayList<>();
        for (Ride r : rides) {
            if (chosen.size() < MAX_PLANS && chosen.stream().noneMatch(q -> q.d == r.d)) {
                chosen.add(r);
            }
        }
        for (Ride r : rides) {
            if (chosen.size() < MAX_PLANS && chosen.stream().allMatch(q -> q.walk1 + q.walk2 > r.walk1 + r.walk2)) {
                chosen.add(r);
            }
        }
        Navigation navigation = new Navigation();
        navigation.setOrigin(point(place(oLat, oLng, "起点"), oLat, oLng));
        navigation.setDestination(point(place(dLat, dLng, "终点"), dLat, dLng));
        List<Plan> planList = new ArrayList<>();
        for (Ride r : chosen) {
            planList.add(plan(r, navigation.getOrigin(), navigation.getDestination(), now));
        }
        planList.sort(Comparator.comparingInt(p -> -p.getScores()));
        navigation.setPlanList(planList);
        return gson.toJson(navigation);
    }

    private Plan plan(Ride r, Point origin, Point destination, long now) {
        Station a = r.d.stations.get(r.i), b = r.d.stations.get(r.j);
        int riding = 0;
        for (int k = r.i; k < r.j; k++) {
            riding += (int) metres(r.d.stations.get(k), r.d.stations.get(k + 1));
        }
        int from = nearestPoint(r.d.path, a, 0), to = nearestPoint(r.d.path, b, from);
        DirectionData data = new DirectionData();
        data.setDirectionID(Integer.parseInt(r.d.id));
        data.setBeginStationID(a.getStationID());
        data.setEndStationID(b.getStationID());
        Route bus = route(2, point(a.getSiteName() + "站", a.getLat(), a.getLng()),
                point("乘坐" + r.d.lineName + "至" + b.getSiteName() + "站", b.getLat(), b.getLng()),
                String.join(";", r.d.path.subList(from, to + 1)), riding);
        bus.setStationCount(r.j - r.i);
        bus.setDirectionData(data);
        Route walk1 = route(1, point("起点", lat(origin), lng(origin)), point("步行至" + a.getSiteName() + "站", a.getLat(), a.getLng()),
                pathOf(lat(origin), lng(origin), a.getLat(), a.getLng()), r.walk1);
        Route walk2 = route(1, point(b.getSiteName() + "站", b.getLat(), b.getLng()), point("步行至终点", lat(destination), lng(destination)),
                pathOf(b.getLat(), b.getLng(), lat(destination), lng(destination)), r.walk2);
        List<Route> routes = Arrays.asList(walk1, bus, walk2);
        for (int k = 0; k < routes.size(); k++) {
            routes.get(k).setIndex(k + 1);
        }
        Plan plan = new Plan();
        plan.setRoute(routes);
        plan.setWalkDistance(r.walk1 + r.walk2);
        plan.setRidingDistance(riding);
        plan.setArriveTime(new DateTime(r.arrive).toString());
        plan.setScores(Math.max(0, 100 - (int) ((r.arrive - now) / 60000) - plan.getWalkDistance() / 100));
        return plan;
    }

    private static Route route(int type, Point begin, Point end, String path, int distance) {
        Route route = new Route();
        route.setRouteType(type);
        route.setBeginPoint(begin);
        route.setEndPoint(end);
        route.setPath(path);
        route.setDistance(distance);
        return route;
    }

    private static int nearestPoint(List<String> path, Station st, int from) {
        int best = from;
        for (int k = from; k < path.size(); k++) {
            if (toPath(path.get(k), st.getLat(), st.getLng()) < toPath(path.get(best), st.getLat(), st.getLng())) {
                best = k;
            }
        }
        return best;
    }

    /** "<site>附近" for a point within walking distance of a stop, else the given word. */
    private String place(double lat, double lng, String otherwise) {
        Station st = nearest(lat, lng);
        return metres(lat, lng, st.getLat(), st.getLng()) <= MAX_WALK ? st.getSiteName() + "附近" : otherwise;
    }

    // ---- navigation ----

    private String start(Map<String, String> params) {
        RequestResult result = new RequestResult();
        String uid = params.get("uid");
        Route[] route = gson.fromJson(params.get("line_plan[route]"), Route[].class);
        if (uid == null || uid.isEmpty()) {
            result.setResult(1);
        } else if (route == null || Arrays.stream(route).noneMatch(r -> r.getRouteType() == 2)) {
            result.setResult(2);
        } else {
            Nav nav = new Nav();
            nav.route = Arrays.asList(route);
            nav.routeIndex = route[0].getIndex();
            navigations.put(uid, nav);
        }
        return gson.toJson(result);
    }

    /** Idle: status 0 and the nearest station. Navigating: the state reached along the kept route. */
    private String toolbar(Map<String, String> params) {
        double lat = num(params, "location[lat]"), lng = num(params, "location[lng]");
        Toolbar toolbar = new Toolbar();
        toolbar.setStationid(nearest(lat, lng).getStationID());
        Nav nav = navigations.get(params.get("uid"));
        if (nav != null) {
            follow(nav, lat, lng);
            if (nav.status == 0) {
                navigations.remove(params.get("uid"));
            }
            toolbar.setStatus(nav.status);
            toolbar.setRouteIndex(nav.routeIndex);
        }
        return gson.toJson(toolbar);
    }

    /**
     * Moves the navigation on from where the user is: 1 walking to the boarding stop, 2 at it, 3 riding,
     * 4 walking to the destination, 0 arrived. Away from the stops the route part nearest the user
     * decides. The state only moves forward.
     */
    private static void follow(Nav nav, double lat, double lng) {
        List<Route> routes = nav.route;
        int b = 0;
        while (routes.get(b).getRouteType() != 2) {
            b++;
        }
        Route bus = routes.get(b), last = routes.get(routes.size() - 1);
        int status;
        if (metres(lat, lng, lat(last.getEndPoint()), lng(last.getEndPoint())) <= NEAR) {
            status = 0;
        } else if (metres(lat, lng, lat(bus.getBeginPoint()), lng(bus.getBeginPoint())) <= NEAR) {
            status = 2;
        } else if (metres(lat, lng, lat(bus.getEndPoint()), lng(bus.getEndPoint())) <= NEAR) {
            status = 4;
        } else {
            int near = 0;
            for (int k = 1; k < routes.size(); k++) {
                if (toPath(routes.get(k).getPath(), lat, lng) <= toPath(routes.get(near).getPath(), lat, lng)) {
                    near = k;
                }
            }
            status = near < b ? 1 : near == b ? 3 : 4;
        }
        if ((status == 0 ? 5 : status) > nav.status) {
            nav.status = status;
            nav.routeIndex = status == 0 ? 0 : status == 1 ? routes.get(Math.max(b - 1, 0)).getIndex()
                    : status == 4 ? routes.get(Math.min(b + 1, routes.size() - 1)).getIndex() : bus.getIndex();
        }
    }

    // ---- geometry ----

    private Station nearest(double lat, double lng) {
        Station best = null;
        for (Station st : stations.values()) {
            if (best == null || metres(lat, lng, st.getLat(), st.getLng()) < metres(lat, lng, best.getLat(), best.getLng())) {
                best = st;
            }
        }
        return best;
    }

    private static double metres(Station a, Station b) {
        return metres(a.getLat(), a.getLng(), b.getLat(), b.getLng());
    }

    /** Great-circle distance in metres. */
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double h = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6378137.0 * Math.asin(Math.sqrt(h));
    }

    /** Metres from (lat, lng) to a "lng,lat;lng,lat" polyline (or single point), on a local flat map. */
    private static double toPath(String path, double lat, double lng) {
        double kx = 111320 * Math.cos(Math.toRadians(lat)), ky = 111320;
        double best = Double.MAX_VALUE, px = 0, py = 0;
        boolean first = true;
        for (String p : path.split(";")) {
            String[] xy = p.split(",");
            double x = (Double.parseDouble(xy[0]) - lng) * kx, y = (Double.parseDouble(xy[1]) - lat) * ky;
            double dx = x - px, dy = y - py, len = dx * dx + dy * dy;
            double t = first || len == 0 ? 1 : Math.max(0, Math.min(1, -(px * dx + py * dy) / len));
            best = Math.min(best, Math.hypot(px + t * dx, py + t * dy));
            px = x;
            py = y;
            first = false;
        }
        return best;
    }

    private static String pathOf(double lat1, double lng1, double lat2, double lng2) {
        return String.format(Locale.US, "%.6f,%.6f;%.6f,%.6f", lng1, lat1, lng2, lat2);
    }

    private static Point point(String dec, double lat, double lng) {
        Point point = new Point();
        point.setDec(dec);
        point.setLocation(location(lat, lng));
        return point;
    }

    private static Location location(double lat, double lng) {
        Location location = new Location();
        location.setLat(String.format(Locale.US, "%.6f", lat));
        location.setLng(String.format(Locale.US, "%.6f", lng));
        return location;
    }

    private static double lat(Point p) {
        return Double.parseDouble(p.getLocation().getLat());
    }

    private static double lng(Point p) {
        return Double.parseDouble(p.getLocation().getLng());
    }

    private static double num(Map<String, String> params, String key) {
        return Double.parseDouble(params.get(key));
    }
}
