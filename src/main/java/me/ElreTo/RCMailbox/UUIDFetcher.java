package me.ElreTo.RCMailbox;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonParser;

public class UUIDFetcher 
{
	/** The dashed UUID of the account with that name, from the profile API at uuidApi, or null when it knows no such name. */
	public static String getUUID(String name) throws IOException
	{
		URL url = new URL(Main.config.getString("uuidApi") + URLEncoder.encode(name, "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		// A timeout shows up as an IOException from getResponseCode or from the read.
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(5000);
		// Every status other than 200 counts as an unknown name.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
		{
			return null;
		}
		try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))
		{
			String id = new JsonParser().parse(in).getAsJsonObject().get("id").getAsString();
			// Dashes split the id 8-4-4-4-12, so 00112233445566778899aabbccddeeff gives
			// 00112233-4455-6677-8899-aabbccddeeff. An id that does not match comes back
			// unchanged.
			return id.replaceFirst("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5");
		}
	}
}
