/*
 * Checks, under Robolectric, the info screen's texts and the intents its entries start, the
 * app-rating prompt shown on the third start of the main screen, and the analytics hits written to
 * the log. Each test first logs in a different user through TestSupport. The rating test also
 * clears the rating library's static singleton before counting launches.
 */
package br.com.lansavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import br.com.lansavel.actv.ComponentesPMCActivity_;
import br.com.lansavel.actv.InfoActivity_;
import br.com.lansavel.actv.MainActivity_;

import hotchemi.android.rate.AppRate;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The info screen, the rate prompt and analytics. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	@Test
	public void infoShowsUserAndVersionAndOpensItsEntries() {
		TestSupport.login("Ana", "ana@info.com");
		InfoActivity_ info = Robolectric.buildActivity(InfoActivity_.class).setup().get();
		// The email is shown through the cap format string and the version through versionApp,
		// with version 1.0.
		assertEquals(info.getString(R.string.cap, "ana@info.com"), ((TextView) info.findViewById(R.id.txt_userEmail)).getText().toString());
		assertEquals(info.getString(R.string.versionApp, "1.0"), ((TextView) info.findViewById(R.id.textVersion)).getText().toString());
		TextView entry = info.findViewById(R.id.layout_btFaleConosco).findViewById(R.id.txt);
		assertEquals(info.getString(R.string.setFaleConosco), entry.getText().toString());

		info.findViewById(R.id.layout_btComponentes).performClick();
		Intent next = shadowOf(info).getNextStartedActivity();
		assertEquals(ComponentesPMCActivity_.class.getName(), next.getComponent().getClassName());
		// Starting the components screen with the captured intent checks that it opens from that
		// intent.
		Robolectric.buildActivity(ComponentesPMCActivity_.class, next).setup();

		info.findViewById(R.id.layout_btAvalie).performClick();
		// The rate entry opens the store page of the app's package.
		assertEquals("market://details?id=br.com.lansavel", shadowOf(info).getNextStartedActivity().getDataString());
		info.findViewById(R.id.layout_btFaleConosco).performClick();
		// The mail entries' intents are read from the application's shadow; each one carries its
		// own subject string.
		Intent mail = shadowOf(info.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(info.getString(R.string.subject_fale_conosco), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		info.findViewById(R.id.layout_btPlanoCorp).performClick();
		mail = shadowOf(info.getApplication()).getNextStartedActivity();
		assertEquals(info.getString(R.string.subject_plano_corp), mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void ratePromptShowsOnTheThirdLaunch() throws Exception {
		TestSupport.login("Bia", "bia@info.com");
		// AppRate keeps the first context it is given in a static singleton.
		Field singleton = AppRate.class.getDeclaredField("singleton");
		singleton.setAccessible(true);
		// The field is static, so the receiver passed to set is null.
		singleton.set(null, null);
		Robolectric.buildActivity(MainActivity_.class).setup();
		Robolectric.buildActivity(MainActivity_.class).setup();
		// No prompt appears after two starts; the third start shows the library's dialog with its
		// own title.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		MainActivity_ third = Robolectric.buildActivity(MainActivity_.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(third.getString(hotchemi.android.rate.R.string.rate_dialog_title), shadowOf(dialog).getTitle().toString());
	}

	@Test
	public void screensAndEventsReachAnalytics() {
		TestSupport.login("Caio", "caio@info.com");
		Robolectric.buildActivity(MainActivity_.class).setup();
		Robolectric.buildActivity(InfoActivity_.class).setup().get().findViewById(R.id.layout_btComponentes).performClick();
		// Collects the messages logged under the Analytics tag; hits.toString() serves as the
		// failure message, listing every hit.
		List<String> hits = ShadowLog.getLogsForTag("Analytics").stream().map(l -> l.msg).collect(Collectors.toList());
		// Opening the main screen must log a screen view named Projetos with the configured
		// tracking id, and the components tap must log an event with its category, action and
		// label.
		assertTrue(hits.toString(), hits.stream().anyMatch(h -> h.contains("type=screenview") && h.contains("screen=Projetos") && h.contains("tid=UA-00000000-0")));
		assertTrue(hits.toString(), hits.stream().anyMatch(h -> h.contains("type=event") && h.contains("category=Configurações")
				&& h.contains("action=Componentes") && h.contains("label=Componentes do canvas")));
	}
}
