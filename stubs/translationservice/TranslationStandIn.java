/*
 * Stand-in for the online translation services that 014_translationservice calls (Google page
 * translation, Google Premium v2, Microsoft Translator with its Azure and OAuth token services,
 * BabelFish and WorldLingo). One small HTTP server on 127.0.0.1 answers each endpoint, told apart
 * by the Host header and the path, in the format the clients parse. A "translation" is the text
 * upper-cased outside tags, markers and entities; the languages are en, de, fr and es. One secret
 * serves as the Google Premium key, the Azure key, the OAuth client secret and the WorldLingo
 * password; the only Microsoft category known is "general".
 *
 * Start by hand: java stubs/translationservice/TranslationStandIn.java [port] [secret]
 * (defaults 8099 and "secret"). Clients reach it through an HttpClient whose route planner sends
 * every request as plain HTTP to 127.0.0.1:port.
 */
package translationservice;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class TranslationStandIn {

    private static final List<String> LANGUAGES = List.of("de", "en", "es", "fr");

    private static final Pattern KEPT = Pattern.compile("<[^>]*>|&#?[a-zA-Z0-9]+;");

    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    private static final String MS_ERROR = "<html><body><h1>Argument Exception</h1><p>Method: %s()</p>"
            + "<p>Parameter: %s</p><p>Message: %s</p></body></html>";

    private final String _secret;

    /**
     * Tokens are never removed from this set. The Azure token service issues tokens that expire
     * after ten minutes, but any token this stub has issued stays valid until the process ends,
     * whatever expires_in it reports.
     */
    private final Set<String> _tokens = ConcurrentHashMap.newKeySet();

    private TranslationStandIn(String secret) {
        _secret = secret;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        HttpServer server = start(port, args.length > 1 ? args[1] : "secret");
        System.out.println("Translation stand-in on 127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the stand-in on 127.0.0.1; port 0 takes a free port. */
    public static HttpServer start(int port, String secret) throws IOException {
        TranslationStandIn standIn = new TranslationStandIn(secret);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                standIn.handle(exchange);
            } catch (Exception e) {
                reply(exchange, 500, "text/plain", String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private void handle(HttpExchange ex) throws Exception {
        String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        List<String[]> query = params(ex.getRequestURI().getRawQuery());
        if (type.startsWith("application/x-www-form-urlencoded")) {
            query.addAll(params(body));
        }
        switch (host + path) {
        case "translate.google.com/":
            StringBuilder page = new StringBuilder("<html><body><div id=\"gt-lang-tgt\"><select>");
            LANGUAGES.forEach(l -> page.append("<option value=\"").append(l).append("\">").append(l).append("</option>"));
            reply(ex, 200, "text/html", page.append("</select></div></body></html>").toString());
            return;
        case "translate.googleusercontent.com/translate_f":
            List<String[]> parts = multipart(body, type);
            String file = get(parts, "file");
            String text = file.substring(file.indexOf("<body>") + 6, file.lastIndexOf("</body>"));
            if (!LANGUAGES.contains(get(parts, "sl")) || !LANGUAGES.contains(get(parts, "tl"))) {
                reply(ex, 400, "text/html", "<html><body>Unsupported language</body></html>");
                return;
            }
            reply(ex, 200, "text/html", "<html><body><iframe></iframe><span class=\"notranslate\"><span class=\"google-src-text\">"
                    + text + "</span>" + translate(text) + "</span></body></html>");
            return;
        case "translation.googleapis.com/language/translate/v2/languages":
        case "translation.googleapis.com/language/translate/v2":
            if (!_secret.equals(get(query, "key"))) {
                reply(ex, 400, "application/json", "{\"error\":{\"code\":400,\"message\":\"API key not valid. Please pass a valid API key.\"}}");
                return;
            }
            List<String> items = new ArrayList<>();
            if (path.endsWith("/languages")) {
                LANGUAGES.forEach(l -> items.add("{\"language\":\"" + l + "\"}"));
            } else if (!LANGUAGES.contains(get(query, "source")) || !LANGUAGES.contains(get(query, "target"))) {
                reply(ex, 400, "application/json", "{\"error\":{\"code\":400,\"message\":\"Bad language pair\"}}");
                return;
            } else {
                query.stream().filter(p -> p[0].equals("q")).forEach(p -> items.add("{\"translatedText\":\""
                        + translate(p[1]).replace("\\", "\\\\").replace("\"", "\\\"") + "\"}"));
            }
            reply(ex, 200, "application/json", "{\"data\":{\"" + (path.endsWith("/languages") ? "languages" : "translations")
                    + "\":[" + String.join(",", items) + "]}}");
            return;
        case "api.cognitive.microsoft.com/sts/v1.0/issueToken":
            if (!_secret.equals(ex.getRequestHeaders().getFirst("Ocp-Apim-Subscription-Key"))) {
                reply(ex, 401, "application/json", "{\"statusCode\":401,\"message\":\"Access denied due to invalid subscription key.\"}");
                return;
            }
            reply(ex, 200, "text/plain", newToken());
            return;
        case "datamarket.accesscontrol.windows.net/v2/OAuth2-13":
            if (!"client_credentials".equals(get(query, "grant_type")) || get(query, "client_id").isEmpty()
                    || !_secret.equals(get(query, "client_secret"))) {
                reply(ex, 400, "application/json", "{\"error\":\"invalid_client\",\"error_description\":\"ACS50012: Authentication failed.\"}");
                return;
            }
            reply(ex, 200, "application/json", "{\"token_type\":\"bearer\",\"access_token\":\"" + newToken()
                    + "\",\"expires_in\":\"600\",\"scope\":\"" + get(query, "scope") + "\"}");
            return;
        case "api.microsofttranslator.com/v2/Http.svc/GetLanguagesForTranslate":
        case "api.microsofttranslator.com/v2/Http.svc/Translate":
        case "api.microsofttranslator.com/v2/Http.svc/TranslateArray":
            microsoft(ex, path.substring(path.lastIndexOf('/') + 1), query, body);
            return;
        case "babelfish.yahoo.com/translate_txt":
            if (ex.getRequestMethod().equals("GET")) {
                StringBuilder form = new StringBuilder("<html><body><form><select name=\"lp\">");
                LANGUAGES.forEach(s -> LANGUAGES.stream().filter(t -> !t.equals(s))
                        .forEach(t -> form.append("<option value=\"").append(s + '_' + t).append("\">").append(s + '_' + t).append("</option>")));
                reply(ex, 200, "text/html", form.append("</select></form></body></html>").toString());
                return;
            }
            String[] pair = get(query, "lp").split("_");
            if (pair.length != 2 || !LANGUAGES.contains(pair[0]) || !LANGUAGES.contains(pair[1])) {
                reply(ex, 400, "text/html", "<html><body>Unsupported direction</body></html>");
                return;
            }
            reply(ex, 200, "text/html", "<html><body><div id=\"result\"><div style=\"padding:0.6em;\">"
                    + translate(get(query, "trtext")) + "</div></div></body></html>");
            return;
        default:
            if (host.equals("www.worldlingo.com") && path.matches("/[^/]+/api")) {
                String data = get(query, "wl_data");
                String status = !_secret.equals(get(query, "wl_password")) ? "26"
                        : !LANGUAGES.contains(get(query, "wl_srclang")) ? "28"
                        : !LANGUAGES.contains(get(query, "wl_trglang")) ? "29" : data.isEmpty() ? "177" : "0";
                reply(ex, 200, "text/plain", status + "\n" + (status.equals("0")
                        ? "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">" + translate(data) : ""));
                return;
            }
            reply(ex, 404, "text/plain", "No such service: " + host + path);
        }
    }

    private void microsoft(HttpExchange ex, String method, List<String[]> query, String body) throws Exception {
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        if (!auth.startsWith("Bearer ") || !_tokens.contains(auth.substring(7))) {
            reply(ex, 400, "text/html", String.format(MS_ERROR, method, "", "Invalid authorization token."));
            return;
        }
        StringBuilder xml = new StringBuilder();
        List<String> texts = new ArrayList<>();
        String from = get(query, "from");
        String to = get(query, "to");
        String category = get(query, "Category");
        if (method.equals("GetLanguagesForTranslate")) {
            xml.append("<ArrayOfstring xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">");
            LANGUAGES.forEach(l -> xml.append("<string>").append(l).append("</string>"));
            reply(ex, 200, "application/xml", xml.append("</ArrayOfstring>").toString());
            return;
        }
        if (method.equals("TranslateArray")) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            Document request = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
            from = request.getElementsByTagName("From").item(0).getTextContent();
            to = request.getElementsByTagName("To").item(0).getTextContent();
            NodeList categories = request.getElementsByTagName("Category");
            category = categories.getLength() > 0 ? categories.item(0).getTextContent() : "";
            NodeList strings = request.getElementsByTagName("string");
            for (int i = 0; i < strings.getLength(); i++) {
                texts.add(strings.item(i).getTextContent());
            }
        } else {
            texts.add(get(query, "text"));
        }
        if (!category.isEmpty() && !category.equals("general")) {
            reply(ex, 400, "text/html", String.format(MS_ERROR, method, "category", "Invalid category."));
            return;
        }
        if (!LANGUAGES.contains(from) || !LANGUAGES.contains(to)) {
            reply(ex, 400, "text/html", String.format(MS_ERROR, method, "from", "Invalid language pair."));
            return;
        }
        if (method.equals("Translate")) {
            reply(ex, 200, "application/xml", "<string xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/\">"
                    + escape(translate(texts.get(0))) + "</string>");
            return;
        }
        xml.append("<ArrayOfTranslateArrayResponse xmlns=\"http://schemas.datacontract.org/2004/07/Microsoft.MT.Web.Service.V2\">");
        for (String text : texts) {
            xml.append("<TranslateArrayResponse><From>").append(from).append("</From><TranslatedText>")
                    .append(escape(translate(text))).append("</TranslatedText></TranslateArrayResponse>");
        }
        reply(ex, 200, "application/xml", xml.append("</ArrayOfTranslateArrayResponse>").toString());
    }

    private String newToken() {
        String token = UUID.randomUUID().toString();
        _tokens.add(token);
        return token;
    }

    /** Upper-cases the text outside tags, markers and entities, which stay as they came. */
    static String translate(String text) {
        StringBuilder result = new StringBuilder();
        Matcher matcher = KEPT.matcher(text);
        int from = 0;
        for (; matcher.find(); from = matcher.end()) {
            result.append(text.substring(from, matcher.start()).toUpperCase(java.util.Locale.ROOT)).append(matcher.group());
        }
        return result.append(text.substring(from).toUpperCase(java.util.Locale.ROOT)).toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The value of the first parameter of that name, or "" when there is none. */
    private static String get(List<String[]> params, String name) {
        return params.stream().filter(p -> p[0].equals(name)).map(p -> p[1]).findFirst().orElse("");
    }

    private static List<String[]> params(String encoded) {
        List<String[]> result = new ArrayList<>();
        for (String pair : encoded == null || encoded.isEmpty() ? new String[0] : encoded.split("&")) {
            String[] nameValue = pair.split("=", 2);
            result.add(new String[] { URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "" });
        }
        return result;
    }

    private static List<String[]> multipart(String body, String type) {
        List<String[]> result = new ArrayList<>();
        String boundary = "--" + type.replaceFirst(".*boundary=\"?([^;\"]+)\"?.*", "$1");
        for (String part : body.split(Pattern.quote(boundary))) {
            int start = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(part);
            if (start > 0 && name.find() && name.start() < start) {
                result.add(new String[] { name.group(1), part.substring(start + 4, part.length() - 2) });
            }
        }
        return result;
    }

    private static void reply(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
