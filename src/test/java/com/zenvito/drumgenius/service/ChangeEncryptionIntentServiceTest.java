/*
 * Tests ChangeEncryptionIntentService in the first external files directory with three files: one
 * encrypted with CipherProvider under a name that starts with the salt, a plain one, and a salted
 * one too short to decrypt. The salt is the ANDROID_ID setting followed by the package name. The
 * test subscribes itself on the service's event bus and records each ChangeEncryptionFileEvent's
 * executing flag.
 */
package com.zenvito.drumgenius.service;

import static com.zenvito.drumgenius.Host.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.IntentServiceController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

import crypto.CipherProvider;

@RunWith(RobolectricTestRunner.class)
public class ChangeEncryptionIntentServiceTest {

    /**
     * The executing flags, in the order the service posted them.
     */
    public final List<Boolean> events = new ArrayList<>();

    @Subscribe
    public void onChangeEncryptionFile(ChangeEncryptionIntentService.ChangeEncryptionFileEvent event) {
        events.add(event.getExecuting());
    }

    @Test
    public void reEncryptsTheSaltedFilesUnderTheirOwnNames() throws Exception {
        // By the expected results, only names starting with this salt are handled; plain is left
        // alone.
        final String salt = Settings.Secure.getString(app().getContentResolver(), Settings.Secure.ANDROID_ID) + app().getPackageName();
        final File dir = ContextCompat.getExternalFilesDirs(app(), null)[0];
        // These 55 bytes pad to 64, four AES blocks, so the round trip crosses block boundaries.
        final byte[] song = "a long enough drum loop to span more than one AES block".getBytes();
        // Closing the CipherOutputStream writes the final padded block, so the file is complete
        // only after the try block.
        try (OutputStream out = new CipherOutputStream(new FileOutputStream(new File(dir, salt + "rock")), CipherProvider.getEncryptionCipher(salt))) {
            out.write(song);
        }
        // plain has no salt prefix, so it must come out byte for byte the same.
        Files.write(new File(dir, "plain").toPath(), song);
        // Not whole AES blocks: it can't be decrypted, so it stays marked and no partial copy is left
        Files.write(new File(dir, salt + "bad").toPath(), "bad".getBytes());

        final IntentServiceController<ChangeEncryptionIntentService> controller = Robolectric
                .buildIntentService(ChangeEncryptionIntentService.class, new Intent(app(), ChangeEncryptionIntentService.class)).create();
        // Registering between create and handleIntent catches every event the work posts.
        controller.get().eventBus.register(this);
        controller.handleIntent().destroy();

        // The flags are compared as a list, so their order counts as well as their values.
        assertEquals(Arrays.asList(true, true, false), events);
        // Comparing sets ignores the order dir.list returns, but any extra file left in the
        // directory still fails.
        assertEquals(new HashSet<>(Arrays.asList("plain", salt + "rock", "__" + salt + "bad")), new HashSet<>(Arrays.asList(dir.list())));
        // The unreadable file keeps its original bytes under the __ name.
        assertArrayEquals("bad".getBytes(), Files.readAllBytes(new File(dir, "__" + salt + "bad").toPath()));
        assertArrayEquals(song, Files.readAllBytes(new File(dir, "plain").toPath()));
        // The rock file, still under its own name, decrypts with the same salt's cipher to the
        // original song.
        try (InputStream in = new CipherInputStream(new FileInputStream(new File(dir, salt + "rock")), CipherProvider.getDecryptionCipher(salt))) {
            assertArrayEquals(song, in.readAllBytes());
        }
    }
}
