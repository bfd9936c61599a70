/*
 * Robolectric tests of the data-file update that MainActivity starts. Each test sets the device up
 * through StartApp, starts the activity and watches the file version kept in ConfigPreferences.
 * The first test expects version 9 to replace an outdated Contacts.db with the database the
 * project ships in its assets. The second plants a damaged partial zip and expects it to be
 * removed while version 8 and the data stay as they were, with the next start then installing the
 * zip. The third expects an answer that is not JSON to leave version 8 alone.
 */
package ouyu.fuzhou.com.ouyu;

import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ouyu.fuzhou.com.ouyu.config.ConfigPreferences;
import ouyu.fuzhou.com.ouyu.model.FileInfo;
import standin.StartApp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ouyu.fuzhou.com.ouyu.activity.LoginActivityTest.post;

@RunWith(RobolectricTestRunner.class)
public class DataUpdateTest {

    @Test
    public void startDownloadsTheNewerDataFileAndReplacesContactsDb() throws Exception {
        StartApp.device(StartApp.LAT, StartApp.LNG);
        final Context app = RuntimeEnvironment.getApplication();
        File db = contactsDb(app);
        db.getParentFile().mkdirs();
        Files.write(db.toPath(), servedDb());
        // The file is backdated by a day so the later lastModified check proves it was rewritten,
        // even though its new content equals the old.
        long old = System.currentTimeMillis() - 24 * 3600 * 1000L;
        assertTrue(db.setLastModified(old));

        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(StartApp.idleUntil(() -> "9".equals(ConfigPreferences.getInstance(app).getFileVersion()), 10000));
        assertTrue(db.lastModified() > old);
        assertArrayEquals(servedDb(), Files.readAllBytes(db.toPath()));
    }

    @Test
    public void aZipWhoseMd5DoesNotMatchLeavesTheVersionAndTheDataAlone() throws Exception {
        StartApp.device(StartApp.LAT, StartApp.LNG);
        final Context app = RuntimeEnvironment.getApplication();
        // Asks the update service what it offers for version 8, so the test can fetch the very zip
        // the app will download.
        FileInfo offer = new Gson().fromJson(post("http://update.transit-app.example/upgrade.php?m=upgradeFile",
                "curVersion=8"), FileInfo.class);
        final byte[] served;
        try (InputStream in = new URL(offer.getUrl()).openStream()) {
            served = in.readAllBytes();
        }
        // Left by an interrupted download of another zip of Contacts.db: the same local header but another
        // modification time. FileDownloader resumes after these bytes, so the file unzips but is not the one offered.
        final File zip = new File(app.getFilesDir(), "data.zip");
        byte[] stale = Arrays.copyOf(served, 100);
        // Flipping a single bit is enough for the whole file to differ from the offered zip while
        // the kept prefix stays 100 bytes long.
        stale[10] ^= 1;
        Files.write(zip.toPath(), stale);

        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(StartApp.idleUntil(() -> !zip.exists(), 10000)); // downloaded, checked and removed
        assertEquals("8", ConfigPreferences.getInstance(app).getFileVersion());
        assertFalse(new File(app.getFilesDir(), "Contacts.db").exists());

        // the next start downloads the offered zip whole and installs it
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(StartApp.idleUntil(() -> "9".equals(ConfigPreferences.getInstance(app).getFileVersion()), 10000));
        assertArrayEquals(servedDb(), Files.readAllBytes(contactsDb(app).toPath()));
    }

    @Test
    public void anUpdateAnswerThatIsNoJsonLeavesTheVersionAlone() throws Exception {
        StartApp.device(StartApp.LAT, StartApp.LNG).broken.put("upgrade.php", "<html>error</html>");
        Robolectric.buildActivity(MainActivity.class).setup();
        // There is no change to wait for, so the test idles a fixed second and then checks that
        // the version did not move.
        StartApp.idle(1000);
        assertEquals("8", ConfigPreferences.getInstance(RuntimeEnvironment.getApplication()).getFileVersion());
    }

    private static File contactsDb(Context app) {
        // This is where the update is expected to write: the data directory, then
        // /data/<package>/databases/Contacts.db.
        return new File(Environment.getDataDirectory() + "/data/" + app.getPackageName() + "/databases/", "Contacts.db");
    }

    /** The bus data the server zips (its copy of the network). */
    private static byte[] servedDb() throws Exception {
        // The path is resolved against the working directory, so the tests must run from the
        // module root.
        return Files.readAllBytes(new File(System.getProperty("user.dir"), "src/main/assets/Contacts.db").toPath());
    }
}
