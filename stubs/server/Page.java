// Part of the stand-in for the app's backend server (which can't be had here): one page (App/<name>.html, all its acts).
package server;

import org.json.JSONObject;

public interface Page {
	JSONObject handle(Req r) throws Exception;
}
