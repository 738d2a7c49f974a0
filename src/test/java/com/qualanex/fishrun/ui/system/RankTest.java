/*
 * Tests of the rider ranking board against the test server. One test registers a fourth rider
 * through the server's plain HTTP endpoints, then checks the top three slots, the rider's own rank
 * and a row below them. The other shrinks the server's rider list to check that a short board
 * fills only the first places.
 */
package com.qualanex.fishrun.ui.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.qualanex.fishrun.AppTest;
import com.qualanex.fishrun.R;

import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class RankTest extends AppTest {

    /**
     * Sends one request and fails unless the status is 200. A form body, when given, is written
     * URL-encoded as UTF-8, and nothing from the response is read.
     */
    private void call(String method, String path, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        http.setRequestMethod(method);
        if (form != null) {
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = http.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(200, http.getResponseCode());
    }

    @Test
    public void topThreeHeadTheBoardTheRestFollowAndOwnRankShows() throws Exception {
        call("GET", "sms/send?mobile=13800000004&event=register", null);
        // Registration needs the SMS code, which the test server exposes through lastSmsCode.
        call("POST", "rider/register", "mobile=13800000004&password=123456&code=" + server.lastSmsCode("13800000004"));
        login("13800000003");
        RankActivity activity = start(RankActivity.class);
        waitFor(() -> "李骑手".equals(text(activity, R.id.rank1NameTv)));
        assertEquals("1", text(activity, R.id.rank1NumberTv));
        assertEquals("王新手", text(activity, R.id.rank2NameTv));
        assertEquals("张快跑", text(activity, R.id.rank3NameTv));
        assertEquals("3", text(activity, R.id.mineNumTv));
        // The newly registered rider, with no orders, takes fourth place in the list below the top
        // three.
        assertTrue(screen(activity).contains("4\n骑手0004\n0单\n"));
    }

    @Test
    public void aBoardOfFewerThanThreeFillsOnlyTheirPlaces() throws Exception {
        login("13800000003");
        ((List<?>) field(field(server, "s"), "riders")).subList(0, 2).clear();
        RankActivity activity = start(RankActivity.class);
        waitFor(() -> "张快跑".equals(text(activity, R.id.rank1NameTv)));
        assertEquals("1", text(activity, R.id.mineNumTv));
    }
}
