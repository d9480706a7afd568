/*
 * Runs OssRepository against the backend from TestSupport: a settings refresh fails before sign-in
 * and succeeds after it. Then a file is uploaded both synchronously and with callbacks, read back
 * through the store and the object URLs, and passed through UploadImageUtil's upload. setUp and
 * tearDown reset statics and the backend, so each run starts signed out with fresh state.
 */
package cn.torrelin.playermachine.repository;

import android.net.Uri;

import com.alibaba.sdk.android.oss.*;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.*;
import com.biz.app.TestSupport;
import com.biz.app.model.UserModel;
import com.biz.app.oss.ImageEntity;
import com.biz.app.oss.LoadLocalImageUtil;
import com.biz.app.oss.UploadImageUtil;
import com.biz.http.HttpErrorException;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.*;

import javax.imageio.ImageIO;

import io.reactivex.observers.TestObserver;
import stubs.backend.BackendServer;

import static com.biz.app.TestSupport.*;
import static com.biz.app.map.TrackAndRouteTest.*;
import static org.junit.Assert.*;

/** OSS settings fetched on first use, uploads to the object store, object URLs. */
@RunWith(RobolectricTestRunner.class)
public class OssRepositoryTest {

    /**
     * Written as the file, then compared byte for byte with what the store and the URLs return;
     * its length is also the expected final progress value.
     */
    private static final byte[] PHOTO = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
    /**
     * Shared by refresh and the async upload callback; it holds a result on success and the
     * exception on failure.
     */
    private final AtomicReference<Object> outcome = new AtomicReference<>();
    private BackendServer backend;

    @Before
    public void setUp() {
        resetStatics();
        backend = TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        TestSupport.stopBackend();
        resetStatics();
    }

    @Test
    public void photoIsUploadedAndLoadedBackFromItsUrls() throws Exception {
        OssRepository repo = OssRepository.Singleton.INSTANCE.getOssRepository();
        assertTrue(refresh(repo) instanceof HttpErrorException);  // no settings without a signed-in rider
        UserModel.login("rider01", "Rider2024", "TMS").blockingFirst();
        // A new instance, not the singleton; the URL check passes once its settings have arrived.
        OssRepository first = new OssRepository();  // first use fetches the settings
        waitFor(() -> first.url("a.jpg").equals(backend.baseUrl() + "oss/delivery-photos/a.jpg"));

        assertEquals(Boolean.TRUE, refresh(repo));  // as the photo screens do before an upload
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Files.write(file.toPath(), PHOTO);
        assertFalse(repo.uploadTask("a.jpg", file.getPath()).getETag().isEmpty());
        AtomicLong sent = new AtomicLong();
        // The progress callback keeps the latest byte count, which must end at the full length.
        repo.uploadTask("b.jpg", file.getPath(), (request, current, total) -> sent.set(current),
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        outcome.set(result);
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException client, ServiceException service) {
                        outcome.set(client);
                    }
                });
        // A failure stores a ClientException, which never matches, so waitFor fails after ten
        // seconds.
        waitFor(() -> outcome.get() instanceof PutObjectResult);
        assertEquals(PHOTO.length, sent.get());
        assertArrayEquals(PHOTO, backend.ossObject("delivery-photos/b.jpg"));

        assertArrayEquals(PHOTO, get(LoadLocalImageUtil.Builder().load("a.jpg").defaultBack().getImageLoadUrl()));
        assertArrayEquals(PHOTO, get(LoadLocalImageUtil.Builder().load("b.jpg").defaultBack().isPrivate(true).getImageLoadUrl()));
        // A Uri without a scheme leaves the url as it was.
        assertEquals("file:///x/a.jpg", LoadLocalImageUtil.Builder().loadFile("/x/a.jpg").load(Uri.parse("a.jpg")).getImageLoadUrl());

        // The photo screens' upload, subscribed to as any caller does.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        // The file is rewritten first as a 64×48 image encoded by ImageIO, replacing the PHOTO
        // bytes.
        TestObserver<ImageEntity> upload = UploadImageUtil.upload(file.getPath(), false, "", "", "").test();
        waitFor(upload::isTerminated);
        upload.assertNoErrors().assertValueCount(1);
    }

    /**
     * Clears outcome, hands set as both callbacks, waits for either one and returns what it
     * stored: Boolean.TRUE or the exception.
     */
    private Object refresh(OssRepository repo) {
        outcome.set(null);
        repo.init(outcome::set, outcome::set);
        waitFor(() -> outcome.get() != null);
        return outcome.getAndSet(null);
    }

    /**
     * Reads the whole response body; a failed request throws.
     */
    private static byte[] get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
