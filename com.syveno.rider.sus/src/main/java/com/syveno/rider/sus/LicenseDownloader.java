/*
 * Fetches the license text by acting as a browser: it loads the login page, scrapes its hidden
 * authenticity token, posts the user name and password as a form, then requests account/license
 * with the session cookies. login must run before any request, since it creates the client and the
 * shared base resource; downloadLicenseFile calls it when not yet logged in. Every request is
 * built by createResource from the current referrer, origin and cookie string, so changing those
 * fields before a call changes the headers that call sends.
 */
package com.syveno.rider.sus;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.representation.Form;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.core.Cookie;

public class LicenseDownloader {
    /**
     * The licensing site; the system property rider.licensing.site points it elsewhere.
     */
    private static final String site = System.getProperty("rider.licensing.site", "https://licensing.example/");

    /**
     * A number of pages need to change their referrer. So start at the login page referrer
     */
    private String referrer = site+"login";
    private String accept = "application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5";
    /**
     * Sent as the "Origin" header while not null; cleared before the license download.
     */
    private String origin = "https://licensing.example";
    /**
     * Base resource at site, rebuilt by each login; createResource appends paths to it.
     */
    private WebResource sharedResource;
    /**
     * False by default, so the eloqua field is neither parsed nor posted.
     */
    private boolean useEloquaGuid = false;
    private boolean loggedIn;
    private String authToken;
    private String eloquaToken;
    /**
     * Cookie header value for the next request; holds only the cookies from the most recent
     * response that set any.
     */
    private String cookiesText;
    private String userName;
    private String password;
    private Client client;


    public String downloadLicenseFile() throws InvalidUserOrPasswordException {
        if (!loggedIn) {
            login();
        }

        if(loggedIn) {
            Activator.getLogger().debug("Getting license...");

            // For download we need this referrer
            this.referrer = site+"account";
            // With origin null, createResource omits the Origin header for this request.
            this.origin = null;

            WebResource.Builder resource = createResource("account/license");
            ClientResponse answer = resource.get(ClientResponse.class);
            dump(answer);

            // The body is returned whatever the status; dump only logs the status and header
            // names.
            return answer.getEntity(String.class);
        }

        return null;
    }

    public void login() throws InvalidUserOrPasswordException {
        client = Client.create();
        // Redirects stay unfollowed so the login post's own 302 reaches the status check below.
        client.setFollowRedirects(false);
        sharedResource = client.resource(site);
        loggedIn = false;
        // Drops cookies from a previous session so the login page is fetched fresh.
        cookiesText = null;

        // lets auto discover the auth token
        String login = "login";
        WebResource.Builder resource = createResource(login);
        ClientResponse answer = resource.get(ClientResponse.class);
        dump(answer);

        String html = answer.getEntity(String.class);
        // Cookies from the login page go out with the post, so the post belongs to the same
        // session as the token.
        loadCookies(answer);

        // Now log in
        authToken = parseHiddenFormField(html, "authenticity_token");
        if (useEloquaGuid) {
            eloquaToken = parseHiddenFormField(html, "eloqua_customer_guid");
        }

        resource = createResource(login).type("application/x-www-form-urlencoded");

        Form form = new Form();
        form.add("authenticity_token", authToken);
        if (eloquaToken != null) {
            form.add("eloqua_customer_guid", eloquaToken);
        }
        form.add("login", userName);
        form.add("password", password);

        answer = resource.post(ClientResponse.class, form);
        dump(answer);

        // A successful login answers with 302 Found
        int status = answer.getStatus();
        // Any other status is treated as a rejected login.
        if (status == 302) {
            loggedIn = true;
            // The post's cookies replace those from the login page.
            loadCookies(answer);

            // The reply will have a new token. Lets grab it out.
            html = answer.getEntity(String.class);

            String newToken = parseHiddenFormField(html, "authenticity_token");
            if (newToken != null) {
                Activator.getLogger().debug("Received new authToken");
                authToken = newToken;
            }
        } else {
            throw new InvalidUserOrPasswordException();
        }
    }

    /**
     * Rebuilds cookiesText from this response's Set-Cookie headers as name=value pairs joined by
     * "; ", so cookies a=1 and b=2 give a=1; b=2. With no such headers the previous value is kept.
     */
    protected void loadCookies(ClientResponse answer) {
        List<String> cookies = answer.getHeaders().get("Set-Cookie");
        if (cookies != null && !cookies.isEmpty()) {
            StringBuilder sb = new StringBuilder();

            for (String cookieText : cookies) {
                Cookie cookie = Cookie.valueOf(cookieText);
                if (sb.length() > 0) {
                    sb.append("; ");
                }
                String name = cookie.getName();
                Activator.getLogger().debug( "Loaded cookie " + name);
                sb.append(name);
                sb.append("=");
                sb.append(cookie.getValue());
            }
            cookiesText = sb.toString();
            Activator.getLogger().debug( "Sending " + cookies.size() + " cookies");
        }
    }

    /**
     * The regex matches within one line, since the dot does not cross line breaks, and the value
     * must be word characters only; for example an input with name="authenticity_token" and
     * value="abc123" yields abc123. Returns null, with a warning, when nothing matches.
     */
    protected String parseHiddenFormField(String html, String name) {
        String answer = null;
        Pattern regex = Pattern.compile("<input.*name=\"" + name + "\".*value=\"(\\w+)\".*>");
        Matcher matcher = regex.matcher(html);
        if (!matcher.find()) {
            Activator.getLogger().warning("Could not find hidden form field with name: " + name );
        } else {
            answer = matcher.group(1);
            Activator.getLogger().debug( "Found hidden form field: " + name);
        }
        return answer;
    }


    protected void dump(ClientResponse answer) {
        Activator.getLogger().debug("    Found: " + answer.getStatus());
        Activator.getLogger().debug("    Headers: " + answer.getHeaders().keySet());
    }


    /**
     * Adds fixed browser-like Accept, Connection, Host, Referer and User-Agent headers, then
     * Origin and Cookie only when those fields are set. Needs sharedResource, which only login
     * creates.
     */
    protected WebResource.Builder createResource(String path) {
        WebResource.Builder resource = sharedResource.path(path).header("Accept", accept)//
                .header("Connection", "keep-alive")//
                .header("Host", "licensing.example")//
                .header("Referer", referrer)//
                .header("User-Agent", "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10_6_6; en-US) AppleWebKit/534.16 (KHTML, like Gecko) Chrome/10.0.648.204 Safari/534.16");
        if (origin != null) {
            resource = resource.header("Origin", origin);
        }
        if (cookiesText != null) {
            resource = resource.header("Cookie", cookiesText);
        }
        return resource;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }
}
