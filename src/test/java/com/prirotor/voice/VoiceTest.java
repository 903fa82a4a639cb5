/*
 * Exercises the voice call calls on VoiceStub and the headset monitor inside a launched
 * MainActivity. The activity supplies the AudioManager whose routing the tests check. Headset
 * events are delivered as broadcasts that the main looper runs before any assertion reads the
 * result. Each test starts from a cleared headset manager and ends by releasing the call and then
 * the engine.
 */
package com.prirotor.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.valvinex.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;
import org.webrtc.voiceengine.YHHeadsetManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
	/**
	 * Gives the recording test a fresh directory for its output file.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private MainActivity activity;
	private AudioManager audio;

	@Before
	public void setUp() {
		// Clears the headset manager's static shared instance, so no routing state is carried over
		// from an earlier test.
		ReflectionHelpers.setStaticField(YHHeadsetManager.class, "_sharedManager", null);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
	}

	@After
	public void tearDown() {
		// The call is released before the engine is shut down. Both run even when a test has
		// already done this itself.
		VoiceStub.releaseCall();
		VoiceStub.unitVoe();
	}

	@Test
	public void callIsRecordedWithItsSettings() throws Exception {
		// Creating a call fails with -1 until initVoe has run, and also fails with -1 when the
		// room name is empty.
		assertEquals(-1, VoiceStub.createCall("room7", 1, 1));
		VoiceStub.initVoe();
		assertEquals(-1, VoiceStub.createCall("", 1, 1));
		assertEquals(0, VoiceStub.createCall("room7", 1, 1));

		File record = new File(tmp.getRoot(), "call.rec");
		// Direction 2 is written into the record's first line; the later settings and the wired
		// headset state appear only in the line that stopRecord writes.
		VoiceStub.startRecord(record.getPath(), 2);
		VoiceStub.SetMute(1);
		VoiceStub.setDeaf(1);
		VoiceStub.setIncomingVolumnScaling(150);
		VoiceStub.setOutgoingVolumnScaling(80);
		VoiceStub.setLoudSpeakerStatus(0);
		wired(1);
		VoiceStub.stopRecord();
		assertEquals(Arrays.asList("record call=room7 direct=2",
				"stop call=room7 mute=1 deaf=1 in=150 out=80 headset=1 loudspeaker=0"),
				Files.readAllLines(record.toPath()));

		VoiceStub.releaseCall();
		VoiceStub.unitVoe();
		// After releaseCall and unitVoe, the engine is down again, so createCall is back to -1.
		assertEquals(-1, VoiceStub.createCall("room7", 1, 1));
	}

	@Test
	public void deviceModelJoinsBrandAndModel() {
		ShadowBuild.setBrand("Acme Co");
		ShadowBuild.setModel("Phone X\t2");
		// Brand and model are joined with '-' and their spaces and tabs become '-': "Acme Co" plus
		// "Phone X\t2" gives "Acme-Co-Phone-X-2".
		assertEquals("Acme-Co-Phone-X-2", VoiceStub.getDeviceModel());
	}

	@Test
	public void headsetsRouteTheCallAudio() {
		VoiceStub.initVoe();
		assertEquals(0, VoiceStub.createCall("room8", 1, 1));
		VoiceStub.startHSMonitor();
		// With a call active and no headset, starting the monitor routes the audio to the
		// loudspeaker.
		assertTrue(audio.isSpeakerphoneOn());

		wired(1);
		assertFalse(audio.isSpeakerphoneOn());
		wired(0);
		assertTrue(audio.isSpeakerphoneOn());

		// Bluetooth state 2 is BluetoothHeadset.STATE_CONNECTED; it moves the audio to SCO and
		// turns the speaker off.
		bluetooth(2);
		assertFalse(audio.isSpeakerphoneOn());
		assertTrue(audio.isBluetoothScoOn());
		// A wired headset takes over from Bluetooth, and unplugging it hands the audio back to SCO
		// rather than to the speaker.
		wired(1);
		assertFalse(audio.isBluetoothScoOn());
		assertFalse(audio.isSpeakerphoneOn());
		wired(0);
		assertTrue(audio.isBluetoothScoOn());
		// Once Bluetooth disconnects as well (state 0), the audio returns to the speaker.
		bluetooth(0);
		assertFalse(audio.isBluetoothScoOn());
		assertTrue(audio.isSpeakerphoneOn());

		VoiceStub.releaseCall();
		// After the call is released, plugging in a headset no longer changes the routing.
		wired(1);
		assertTrue(audio.isSpeakerphoneOn());
	}

	private void wired(int state) {
		send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
	}

	private void bluetooth(int state) {
		send(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothHeadset.EXTRA_STATE, state));
	}

	private void send(Intent intent) {
		activity.getApplicationContext().sendBroadcast(intent);
		// Receivers run on the main looper, so it is idled here; otherwise the asserts would read
		// the routing from before the broadcast.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
