/*
 * Replacement for the app's backend (a server that can't be had here): a small HTTP server on this
 * machine that answers the API of im.skillbee.candidateapp.network.ApiService from the JSON files
 * in stubs/backend/data, keeping what is posted in memory; GET /files/<path> serves what was uploaded
 * there, else the shipped file data/files/<path>. Every answer is a BaseResponse
 * ({"success", "data"} or {"success": false, "errorCode", "errorMessage", "prettyMessage"});
 * calls other than the token refresh need the access token of a user in users.json.
 *
 * Alone: mvn -B test-compile exec:java -Dexec.mainClass=backend.BackendServer -Dexec.classpathScope=test
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the app's API from JSON data files that reset() loads into memory; start() calls reset()
 * and then binds the server to 127.0.0.1. Handlers read and change those live objects, so posted
 * users, jobs, comments and orders last until the next reset(). serve() takes the first route
 * registered in the constructor whose method matches and whose regex covers the whole path, and
 * passes its capture groups on. It looks up the caller by comparing the Authorization header with
 * each user's accessToken, and only open routes accept a request without a match. A byte[] result
 * is sent raw; any other result is wrapped in a success answer. An ApiError sends its own code,
 * while any other RuntimeException, such as a missing JSON field, becomes a 400. serve() and the
 * public accessors are synchronized, so requests and test calls use the shared maps one at a time.
 */
public class BackendServer {
    public static final int PORT = 8089;
    public static final Path DATA = Paths.get("stubs/backend/data");

    /** One endpoint: its answer from the request, the caller (null when unauthenticated) and the path groups. */
    interface Handler {
        Object handle(Request request) throws ApiError;
    }

    static class Request {
        final JsonObject user;
        final String[] groups;
        final Map<String, String> query;
        final byte[] body;

        Request(JsonObject user, String[] groups, Map<String, String> query, byte[] body) {
            this.user = user;
            this.groups = groups;
            this.query = query;
            this.body = body;
        }

        JsonObject json() {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    public static class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static class Route {
        final String method;
        final Pattern path;
        final boolean open;
        final Handler handler;

        Route(String method, String path, boolean open, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.open = open;
            this.handler = handler;
        }
    }

    private final int port;
    private final Path dataDir;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, JsonElement> data = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, JsonObject> orders = new HashMap<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private HttpServer server;

    public BackendServer(int port, Path dataDir) {
        this.port = port;
        this.dataDir = dataDir;
        route("POST", "/auth/refresh", true, this::refreshToken);
        route("PUT", "/user", false, this::editUser);
        route("POST", "/user/image", false, this::postImage);
        route("PUT", "/uploads/(.+)", true, r -> {
            files.put(r.groups[0], r.body);
            return new JsonObject();
        });
        route("GET", "/files/(.+)", true, r -> {
            byte[] file = files.get(r.groups[0]);
            Path shipped = dataDir.resolve("files").resolve(r.groups[0]);
            if (file == null && Files.isRegularFile(shipped)) {
                file = read(shipped);
            }
            if (file == null) {
                throw new ApiError(404, "No such file");
            }
            return file;
        });
        route("GET", "/titles", false, r -> wrap("titles", data("titles")));
        route("GET", "/categories", false, r -> wrap("categories", data("categories")));
        route("POST", "/jobs/count", false, this::jobCount);
        route("GET", "/plans", false, this::plans);
        route("POST", "/orders", false, this::createOrder);
        route("POST", "/orders/verify", false, this::verifyOrder);
        route("POST", "/messages", false, r -> {
            messages.add(r.json());
            return new JsonObject();
        });
        route("GET", "/videos", false, r -> wrap("video", found(data("videos").getAsJsonObject().get(r.query.get("screen")), "No videos")));
        route("GET", "/user/credits", false, r -> {
            JsonObject credits = new JsonObject();
            credits.addProperty("credits", r.user.has("credits") ? r.user.get("credits").getAsInt() : 0);
            return credits;
        });
        route("GET", "/user/documents", false, r -> wrap("questions", questionsOf(r.user)));
        route("GET", "/uploads/links", false, r -> {
            String name = r.user.get("userId").getAsString() + "/" + UUID.randomUUID() + "." + r.query.get("ext");
            JsonObject links = new JsonObject();
            links.addProperty("post", "http://127.0.0.1:" + port + "/uploads/" + name);
            links.addProperty("get", "http://127.0.0.1:" + port + "/files/" + name);
            return links;
        });
        route("POST", "/user/answers", false, this::saveAnswer);
        route("POST", "/feed", false, r -> {
            JsonObject post = r.json();
            post.addProperty("id", "post_" + (array(data("feed")).size() + 1));
            post.add("userId", r.user.get("userId"));
            data("feed").getAsJsonArray().add(post);
            return post;
        });
        route("GET", "/notifications", false, this::notifications);
        route("POST", "/notifications/([^/]+)/read", false, r -> {
            for (JsonElement n : data("notifications").getAsJsonArray()) {
                JsonObject notification = n.getAsJsonObject();
                if (notification.get("id").getAsString().equals(r.groups[0]) && notification.get("userId").equals(r.user.get("userId"))) {
                    notification.addProperty("read", true);
                    return notification;
                }
            }
            throw new ApiError(404, "No such notification");
        });
        route("GET", "/jobs/([^/]+)/eligibility", false, this::eligibility);
        route("POST", "/jobs/activity", false, this::jobActivity);
        route("GET", "/jobs/([^/]+)/([^/]+)/comments", false, r -> comments(job(r.groups[0], r.groups[1])));
        route("POST", "/jobs/([^/]+)/([^/]+)/comments", false, this::postComment);
        route("GET", "/jobs/([^/]+)/([^/]+)", false, r -> {
            JsonObject job = job(r.groups[0], r.groups[1]);
            if ("CLOSED".equals(job.get("status").getAsString())) {
                throw new ApiError(404, "This job is closed");
            }
            return jobForUser(job, r.user);
        });
        route("GET", "/jobs/([^/]+)/([^/]+)/contacts", false, r -> wrap("phones", job(r.groups[0], r.groups[1]).get("phones")));
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : PORT, DATA);
        server.start();
        System.out.println("backend on http://127.0.0.1:" + server.port + "/");
    }

    public synchronized void start() throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public synchronized void stop() {
        server.stop(0);
    }

    /** Reloads every data file, dropping what was posted since. */
    public synchronized void reset() throws IOException {
        data.clear();
        files.clear();
        orders.clear();
        messages.clear();
        try (var files = Files.list(dataDir)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = file.getFileName().toString();
                if (name.endsWith(".json")) {
                    data.put(name.substring(0, name.length() - 5), JsonParser.parseString(Files.readString(file)));
                }
            }
        }
    }

    private static byte[] read(Path path) {
        try {
            return Files.readAllBytes(path);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The list or object of a data file (users, ...), live: changes stay until reset. */
    public synchronized JsonElement data(String name) {
        return data.get(name);
    }

    void route(String method, String path, boolean open, Handler handler) {
        routes.add(new Route(method, path, open, handler));
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject answer = new JsonObject();
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            Route route = null;
            Matcher matcher = null;
            for (Route r : routes) {
                Matcher m = r.path.matcher(path);
                if (r.method.equals(exchange.getRequestMethod()) && m.matches()) {
                    route = r;
                    matcher = m;
                    break;
                }
            }
            if (route == null) {
                throw new ApiError(404, "No such endpoint");
            }
            JsonObject user = userByField("accessToken", exchange.getRequestHeaders().getFirst("Authorization"));
            if (user == null && !route.open) {
                throw new ApiError(401, "Unauthorized");
            }
            String[] groups = new String[matcher.groupCount()];
            for (int i = 0; i < groups.length; i++) {
                groups[i] = matcher.group(i + 1);
            }
            Object result = route.handler.handle(new Request(user, groups, query(exchange.getRequestURI().getRawQuery()), body));
            if (result instanceof byte[]) {
                exchange.sendResponseHeaders(200, ((byte[]) result).length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write((byte[]) result);
                }
                return;
            }
            answer.addProperty("success", true);
            answer.add("data", result instanceof JsonElement ? (JsonElement) result : new Gson().toJsonTree(result));
        } catch (ApiError e) {
            status = e.code;
            answer.addProperty("success", false);
            answer.addProperty("errorCode", e.code);
            answer.addProperty("errorMessage", e.getMessage());
            answer.addProperty("prettyMessage", e.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            answer.addProperty("success", false);
            answer.addProperty("errorCode", 400);
            answer.addProperty("errorMessage", "Bad request: " + e);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(java.net.URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    JsonObject userByField(String field, String value) {
        if (value == null) {
            return null;
        }
        for (JsonElement user : data("users").getAsJsonArray()) {
            JsonElement v = user.getAsJsonObject().get(field);
            if (v != null && value.equals(v.getAsString())) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user without their tokens, as the app stores it. */
    static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("accessToken");
        copy.remove("refreshToken");
        return copy;
    }

    private Object refreshToken(Request request) throws ApiError {
        JsonObject user = userByField("refreshToken", request.json().get("refreshToken").getAsString());
        if (user == null) {
            throw new ApiError(401, "Refresh token not valid");
        }
        user.addProperty("accessToken", UUID.randomUUID().toString());
        JsonObject answer = new JsonObject();
        answer.add("accessToken", user.get("accessToken"));
        return answer;
    }

    /** The stored user with this id, live. */
    public synchronized JsonObject user(String userId) {
        return userByField("userId", userId);
    }

    /** A stored file (what was uploaded to uploads/<path>), or null. */
    public synchronized byte[] file(String path) {
        return files.get(path);
    }

    static JsonObject wrap(String name, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(name, value);
        return object;
    }

    /** Saves the fields the app sends (all but the id and tokens) on the caller. */
    private Object editUser(Request request) {
        for (Map.Entry<String, JsonElement> field : request.json().entrySet()) {
            if (!field.getKey().equals("userId") && !field.getKey().endsWith("Token")) {
                request.user.add(field.getKey(), field.getValue());
            }
        }
        return publicUser(request.user);
    }

    private Object postImage(Request request) {
        request.user.add("image", request.json().get("image"));
        return publicUser(request.user);
    }

    /** Open jobs whose category is one of categoryIds. */
    private Object jobCount(Request request) {
        JsonArray ids = request.json().getAsJsonArray("categoryIds");
        int count = 0;
        for (JsonElement job : data("jobs").getAsJsonArray()) {
            JsonObject j = job.getAsJsonObject();
            if (ids.contains(j.get("category")) && !"CLOSED".equals(j.get("status").getAsString())) {
                count++;
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("count", count);
        return answer;
    }

    static JsonElement found(JsonElement element, String message) throws ApiError {
        if (element == null || element.isJsonNull()) {
            throw new ApiError(404, message);
        }
        return element;
    }

    /** The job with this role id and job id, live. */
    public synchronized JsonObject job(String jobRoleId, String jobId) throws ApiError {
        for (JsonElement job : data("jobs").getAsJsonArray()) {
            JsonObject j = job.getAsJsonObject();
            if (j.get("jobId").getAsString().equals(jobId) && j.get("jobRoleId").getAsString().equals(jobRoleId)) {
                return j;
            }
        }
        throw new ApiError(404, "Job not found");
    }

    /** The caller's document questions (with their answers), as documents.json holds them. */
    private JsonArray questionsOf(JsonObject user) {
        JsonElement questions = data("documents").getAsJsonObject().get(user.get("userId").getAsString());
        return questions == null ? new JsonArray() : questions.getAsJsonArray();
    }

    /**
     * Keeps the uploaded documents of the placeholders as the answer to the caller's document
     * question, or their choice ids as the answer to a job's question.
     */
    private Object saveAnswer(Request request) throws ApiError {
        JsonObject body = request.json();
        JsonObject saved = new JsonObject();
        saved.add("questionId", body.get("questionId"));
        for (JsonElement job : data("jobs").getAsJsonArray()) {
            JsonObject rules = job.getAsJsonObject().getAsJsonObject("eligibility");
            for (JsonElement q : array(rules == null ? null : rules.get("questions"))) {
                if (q.getAsJsonObject().get("id").equals(body.get("questionId"))) {
                    if (!request.user.has("answers")) {
                        request.user.add("answers", new JsonObject());
                    }
                    request.user.getAsJsonObject("answers").add(body.get("questionId").getAsString(),
                            body.getAsJsonArray("placeholders").get(0).getAsJsonObject().get("choiceIds"));
                    return saved;
                }
            }
        }
        for (JsonElement q : questionsOf(request.user)) {
            JsonObject question = q.getAsJsonObject();
            if (question.get("id").equals(body.get("questionId"))) {
                JsonArray documents = new JsonArray();
                for (JsonElement placeholder : body.getAsJsonArray("placeholders")) {
                    documents.add(placeholder.getAsJsonObject().get("imageUrl"));
                }
                JsonObject answer = new JsonObject();
                answer.add("documents", documents);
                JsonArray answers = new JsonArray();
                answers.add(answer);
                question.add("answers", answers);
                return saved;
            }
        }
        throw new ApiError(404, "No such question");
    }

    /** A page of the caller's notifications, newest first, with their total count. */
    private Object notifications(Request request) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement n : data("notifications").getAsJsonArray()) {
            if (n.getAsJsonObject().get("userId").equals(request.user.get("userId"))) {
                mine.add(n.getAsJsonObject());
            }
        }
        mine.sort((a, b) -> Long.compare(b.get("createdAt").getAsLong(), a.get("createdAt").getAsLong()));
        int offset = Integer.parseInt(request.query.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(request.query.getOrDefault("limit", "10"));
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(mine.size(), offset + limit); i++) {
            page.add(mine.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add("items", page);
        answer.addProperty("count", mine.size());
        return answer;
    }

    /** The user's application to a job, or null. */
    static JsonObject application(JsonObject job, JsonObject user) {
        for (JsonElement a : array(job.get("applications"))) {
            if (a.getAsJsonObject().get("userId").equals(user.get("userId"))) {
                return a.getAsJsonObject();
            }
        }
        return null;
    }

    /** A job as a user sees it: their application, their call credits, the job's counters. */
    private static JsonObject jobForUser(JsonObject job, JsonObject user) {
        JsonObject view = job.deepCopy();
        for (String internal : new String[]{"eligibility", "applyType", "applications", "comments", "shares", "status"}) {
            view.remove(internal);
        }
        JsonObject application = application(job, user);
        view.addProperty("isApplied", application != null);
        if (application != null) {
            JsonObject details = new JsonObject();
            details.addProperty("message", "SUBMIT".equals(application.get("type").getAsString()) ? "Application submitted" : "Applied");
            details.addProperty("color", "#2E7D32");
            details.add("status", application.get("type"));
            view.add("applicationDetails", details);
            view.add("applicationStatus", application.get("status"));
        }
        view.addProperty("interviewCredits", user.has("credits") ? user.get("credits").getAsInt() : 0);
        JsonObject meta = new JsonObject();
        meta.addProperty("APPLY", array(job.get("applications")).size());
        meta.addProperty("COMMENT", array(job.get("comments")).size());
        meta.addProperty("WHATSAPP", job.has("shares") ? job.get("shares").getAsLong() : 0);
        view.add("meta", meta);
        JsonArray activities = new JsonArray();
        for (JsonElement a : array(job.get("applications"))) {
            JsonObject activity = new JsonObject();
            activity.addProperty("type", "APPLY");
            activity.add("userId", a.getAsJsonObject().get("userId"));
            activities.add(activity);
        }
        view.add("jobActivities", activities);
        return view;
    }

    /**
     * Whether the user may apply to a job role, in the version its data names: already applied or
     * submitted; rejected for reasons (V2: a sex rule the user doesn't meet, or an answer whose
     * choice carries a rejection); a resume to give (V1: resumeRequired and no answer to the user's
     * CV question); or eligible, with the employer's questions that the user hasn't answered (V2).
     */
    private Object eligibility(Request request) throws ApiError {
        JsonObject job = null;
        for (JsonElement j : data("jobs").getAsJsonArray()) {
            if (j.getAsJsonObject().get("jobRoleId").getAsString().equals(request.groups[0])) {
                job = j.getAsJsonObject();
            }
        }
        found(job, "Job not found");
        JsonObject rules = job.has("eligibility") ? job.getAsJsonObject("eligibility") : new JsonObject();
        int version = rules.has("version") ? rules.get("version").getAsInt() : 2;
        JsonObject answer = new JsonObject();
        answer.addProperty("version", version);
        JsonArray dataRequired = new JsonArray();
        JsonArray reasons = new JsonArray();
        JsonObject application = application(job, request.user);
        boolean submitted = application != null && "SUBMIT".equals(application.get("type").getAsString());
        answer.addProperty("alreadyApplied", application != null && !submitted);
        answer.addProperty("alreadySubmitted", submitted);
        if (application == null) {
            if (job.has("sex") && !"ANY".equals(job.get("sex").getAsString()) && !job.get("sex").equals(request.user.get("sex"))) {
                String message = "This job is only for " + ("F".equals(job.get("sex").getAsString()) ? "women" : "men");
                JsonObject reason = new JsonObject();
                reason.addProperty("text", message);
                reasons.add(reason);
                JsonObject required = new JsonObject();
                required.addProperty(version == 1 ? "hardReject" : "isHardReject", true);
                required.addProperty("prettyMessage", message);
                dataRequired.add(required);
            }
            if (version == 1 && rules.has("resumeRequired") && rules.get("resumeRequired").getAsBoolean() && !hasResume(request.user)) {
                JsonObject required = new JsonObject();
                required.addProperty("field", "RESUME");
                required.addProperty("prettyMessage", "Upload your resume to apply");
                dataRequired.add(required);
            }
        }
        JsonArray questions = new JsonArray();
        JsonObject answers = request.user.has("answers") ? request.user.getAsJsonObject("answers") : new JsonObject();
        for (JsonElement q : application == null ? array(rules.get("questions")) : new JsonArray()) {
            JsonElement chosen = answers.get(q.getAsJsonObject().get("id").getAsString());
            if (chosen == null) {
                questions.add(q);
                continue;
            }
            for (JsonElement choice : q.getAsJsonObject().getAsJsonArray("choices")) {
                if (chosen.getAsJsonArray().contains(choice.getAsJsonObject().get("id")) && choice.getAsJsonObject().has("rejection")) {
                    JsonObject reason = new JsonObject();
                    reason.add("text", choice.getAsJsonObject().get("rejection"));
                    reasons.add(reason);
                }
            }
        }
        answer.addProperty("isEligible", application == null && dataRequired.size() == 0 && reasons.size() == 0);
        answer.add("dataRequired", dataRequired);
        if (version != 1) {
            answer.add("reasons", reasons);
            answer.add("questions", questions);
        }
        return answer;
    }

    /** Whether the user's CV document question has an answer. */
    private boolean hasResume(JsonObject user) {
        for (JsonElement q : questionsOf(user)) {
            for (JsonElement choice : q.getAsJsonObject().getAsJsonArray("choices")) {
                if ("USER_CV".equals(choice.getAsJsonObject().get("tagIdentifier").getAsString())) {
                    return array(q.getAsJsonObject().get("answers")).size() > 0;
                }
            }
        }
        return false;
    }

    /** Applies (once) or records a share or a save. */
    private Object jobActivity(Request request) throws ApiError {
        JsonObject body = request.json();
        JsonObject job = job(body.get("jobRoleId").getAsString(), body.get("jobId").getAsString());
        String type = body.get("type").getAsString();
        JsonObject answer = new JsonObject();
        answer.addProperty("type", type);
        if (type.equals("APPLY")) {
            if (application(job, request.user) != null) {
                throw new ApiError(400, "You have already applied to this job");
            }
            String applyType = job.has("applyType") ? job.get("applyType").getAsString() : "APPLY";
            JsonObject application = new JsonObject();
            application.add("userId", request.user.get("userId"));
            application.addProperty("type", applyType);
            if (!job.has("applications")) {
                job.add("applications", new JsonArray());
            }
            job.getAsJsonArray("applications").add(application);
            answer.addProperty("type", applyType);
        } else if (type.equals("WHATSAPP")) {
            job.addProperty("shares", (job.has("shares") ? job.get("shares").getAsLong() : 0) + 1);
        }
        return answer;
    }

    private static JsonObject comments(JsonObject job) {
        JsonObject answer = new JsonObject();
        answer.add("comments", array(job.get("comments")));
        answer.addProperty("count", array(job.get("comments")).size());
        return answer;
    }

    private Object postComment(Request request) throws ApiError {
        JsonObject job = job(request.groups[0], request.groups[1]);
        JsonObject comment = new JsonObject();
        comment.add("userName", request.user.get("name"));
        comment.add("text", request.json().get("text"));
        comment.addProperty("createdAt", System.currentTimeMillis());
        if (!job.has("comments")) {
            job.add("comments", new JsonArray());
        }
        job.getAsJsonArray("comments").add(comment);
        return comments(job);
    }

    /** The plans of a cohort shown on a screen. */
    private Object plans(Request request) {
        JsonArray plans = new JsonArray();
        for (JsonElement plan : data("plans").getAsJsonArray()) {
            JsonObject p = plan.getAsJsonObject();
            if (p.get("cohort").getAsString().equals(request.query.get("cohort"))
                    && p.getAsJsonArray("screens").contains(new com.google.gson.JsonPrimitive(request.query.get("screen")))) {
                plans.add(p);
            }
        }
        return plans;
    }

    private JsonObject plan(String planId) throws ApiError {
        for (JsonElement plan : data("plans").getAsJsonArray()) {
            if (plan.getAsJsonObject().get("planId").getAsString().equals(planId)) {
                return plan.getAsJsonObject();
            }
        }
        throw new ApiError(404, "No such plan");
    }

    /** A new, unpaid order for a plan. */
    private Object createOrder(Request request) throws ApiError {
        JsonObject plan = plan(request.json().get("planId").getAsString());
        JsonObject order = new JsonObject();
        order.addProperty("orderId", "order_" + (orders.size() + 1));
        order.addProperty("razorpayKeyId", "rzp_test_candidateapp");
        order.add("planId", plan.get("planId"));
        order.add("userId", request.user.get("userId"));
        order.addProperty("paid", false);
        orders.put(order.get("orderId").getAsString(), order);
        return order;
    }

    /**
     * Billing is not rebuilt: an order counts as paid only once markPaid says so. A paid order makes
     * its user premium and adds the plan's call credits.
     */
    private Object verifyOrder(Request request) throws ApiError {
        JsonObject body = request.json();
        JsonObject order = orders.get(body.get("orderId").getAsString());
        if (order == null || !order.get("userId").equals(request.user.get("userId"))) {
            throw new ApiError(404, "No such order");
        }
        boolean paid = order.get("paid").getAsBoolean() && body.has("paymentId") && !body.get("paymentId").isJsonNull();
        if (paid && !order.has("grantedTo")) {
            order.addProperty("grantedTo", body.get("paymentId").getAsString());
            JsonObject premium = new JsonObject();
            premium.addProperty("isUserPremium", true);
            request.user.add("userPremium", premium);
            JsonObject plan = plan(order.get("planId").getAsString());
            int credits = request.user.has("credits") ? request.user.get("credits").getAsInt() : 0;
            request.user.addProperty("credits", credits + (plan.has("credits") ? plan.get("credits").getAsInt() : 0));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("isUserPremium", paid);
        return answer;
    }

    /** Marks an order paid, as the payment gateway would have; for tests only. */
    public synchronized void markPaid(String orderId) {
        orders.get(orderId).addProperty("paid", true);
    }

    /** The messages posted to log channels. */
    public synchronized List<JsonObject> messages() {
        return new ArrayList<>(messages);
    }

    static JsonArray array(JsonElement element) {
        return element == null || element.isJsonNull() ? new JsonArray() : element.getAsJsonArray();
    }
}
