package com.valravik.lnireporter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import apistub.ApiStub;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/** Starts the API stand-in once on a free loopback port and points the app's base address at it. */
final class TestServer {
    static final ApiStub STUB;
    static final File IMAGES;

    static {
        try {
            IMAGES = Files.createTempDirectory("lni-images").toFile();
            STUB = new ApiStub(0, new File("stubs/data/api-data.json"), IMAGES);
            System.setProperty("lni.api.base", "http://localhost:" + STUB.port() + "/api/");
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private TestServer() {
    }

    /** Call before a screen first reaches ApiUtils, which reads the base address once. */
    static void start() {
    }

    /** Runs the main looper until the condition holds, as Volley delivers its answers there. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Puts the sample portrait on the stand-in as the given reporter's profile image. */
    static void giveImage(String reporterId) throws Exception {
        Files.copy(new File("stubs/images/1.png").toPath(), new File(IMAGES, reporterId + ".png").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
    }

    /** Registers a reporter on the stand-in, as the register screen sends it; returns its id. */
    static String register(String email) throws Exception {
        JSONObject body = new JSONObject().put("reporterFirstName", "Ravi").put("reporterLastName", "Kumar")
                .put("reporterFatherName", "Mohan Kumar").put("reporterEmail", email).put("reporterPass", "secret1")
                .put("reporterContact", "9876543210").put("reporterAadhar", "123412341234")
                .put("reporterPanNumber", "ABCDE1234F").put("reporterDob", "1990-03-05")
                .put("role", new JSONObject().put("roleId", 1));
        HttpURLConnection connection = (HttpURLConnection) new URL(ApiUtils.preRegDataUrl).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(connection.getResponseCode() == 200);
        return STUB.reporters.get(email).getString("reporterId");
    }
}
