package cn.torrelin.playermachine.repository;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.biz.app.TestSupport;
import com.biz.app.map.TraceServiceTest;
import com.biz.app.model.UserModel;
import com.biz.app.oss.LoadLocalImageUtil;
import com.biz.http.HttpErrorException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * M1-M3: the OSS settings fetched on first use, uploads (blocking and with a callback) to the
 * object store, and the object URLs that load what was stored.
 */
@RunWith(RobolectricTestRunner.class)
public class OssRepositoryTest {

    private static final byte[] PHOTO = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9};

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        TraceServiceTest.resetStatics();
        backend = TestSupport.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopBackend();
        TraceServiceTest.resetStatics();
    }

    @Test
    public void photoIsUploadedAndLoadedBackFromItsUrl() throws Exception {
        UserModel.login("rider01", "Rider2024", "TMS").blockingFirst();
        // First use fetches the settings.
        OssRepository first = new OssRepository();
        String objects = backend.baseUrl() + "oss/delivery-photos/";
        TestSupport.waitFor(() -> first.url("a.jpg").equals(objects + "a.jpg"));

        // The app's repository, refreshed before an upload as the photo screens do.
        OssRepository repo = OssRepository.Singleton.INSTANCE.getOssRepository();
        AtomicReference<Object> init = new AtomicReference<>();
        repo.init(init::set, init::set);
        TestSupport.waitFor(() -> init.get() != null);
        assertEquals(Boolean.TRUE, init.get());

        File file = photo();
        PutObjectResult blocking = repo.uploadTask("a.jpg", file.getPath());
        assertTrue(blocking.getETag().length() > 0);
        AtomicReference<Object> done = new AtomicReference<>();
        AtomicLong sent = new AtomicLong();
        repo.uploadTask("b.jpg", file.getPath(), (request, current, total) -> sent.set(current), callback(done));
        TestSupport.waitFor(() -> done.get() != null);
        assertTrue(done.get() instanceof PutObjectResult);
        assertEquals(PHOTO.length, sent.get());
        assertArrayEquals(PHOTO, backend.ossObject("delivery-photos/b.jpg"));

        assertArrayEquals(PHOTO, get(LoadLocalImageUtil.Builder().load("a.jpg").defaultBack().getImageLoadUrl()));
        assertArrayEquals(PHOTO, get(LoadLocalImageUtil.Builder().load("b.jpg").defaultBack().isPrivate(true).getImageLoadUrl()));
        assertArrayEquals(PHOTO, get(repo.publicUrl("a.jpg")));
    }

    @Test
    public void settingsAreRefusedWithoutSignInAndAMissingFileFailsTheUpload() throws Exception {
        OssRepository repo = OssRepository.Singleton.INSTANCE.getOssRepository();
        AtomicReference<Object> init = new AtomicReference<>();
        repo.init(init::set, init::set);
        TestSupport.waitFor(() -> init.get() != null);
        assertTrue(init.get() instanceof HttpErrorException);

        UserModel.login("rider01", "Rider2024", "TMS").blockingFirst();
        init.set(null);
        repo.init(init::set, init::set);
        TestSupport.waitFor(() -> init.get() != null);
        AtomicReference<Object> done = new AtomicReference<>();
        repo.uploadTask("c.jpg", new File(RuntimeEnvironment.getApplication().getCacheDir(), "none.jpg").getPath(), callback(done));
        TestSupport.waitFor(() -> done.get() != null);
        assertTrue(done.get() instanceof ClientException);
    }

    private static OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback(AtomicReference<Object> outcome) {
        return new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                outcome.set(result);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException client, ServiceException service) {
                outcome.set(client != null ? client : service);
            }
        };
    }

    private static File photo() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Files.write(file.toPath(), PHOTO);
        return file;
    }

    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }
}
