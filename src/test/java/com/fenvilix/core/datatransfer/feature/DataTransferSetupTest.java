package com.fenvilix.core.datatransfer.feature;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.speech.tts.TextToSpeech;

import com.fenvilix.common.ioc.Ioc;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class DataTransferSetupTest
{
	@Test
	public void theVoicePromptsAreSpokenIntoFiles() throws Exception
	{
		Application context = RuntimeEnvironment.getApplication();
		DataTransferSetup.initialised = false;
		Ioc.getInstance().clear();

		DataTransferSetup.initialise(context);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);

		File dir = context.getExternalFilesDir(null);
		assertEquals("Please make your selection", read(new File(dir, DataTransferSetup.selectionSound)));
		assertEquals("Your transfer is complete", read(new File(dir, DataTransferSetup.transferSound)));
	}

	private static String read(File file) throws Exception
	{
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
	}
}
