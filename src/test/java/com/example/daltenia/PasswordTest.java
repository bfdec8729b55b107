package com.example.daltenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.garrilor.dalteNia.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stub.server.StubServer;

/** First start (password, question, mail) and the two ways back in after a forgotten password. */
public class PasswordTest extends VaultTest {

	@Test
	public void firstStartSetsPasswordQuestionAndMail() throws Exception {
		Calculator_Activity c = Robolectric.buildActivity(Calculator_Activity.class).setup().get();
		// With no password stored, the calculator opens the setup screen.
		StartSetPasswordActivity start = follow(c);
		type(start, R.id.new_pwd, "1234");
		// Mismatched entries keep the second step hidden.
		type(start, R.id.repeat_pwd, "1243");
		click(start, R.id.create_btn);
		assertFalse(shown(start, R.id.llOp2));
		type(start, R.id.repeat_pwd, "1234");
		click(start, R.id.create_btn);
		assertTrue(shown(start, R.id.llOp2));
		// Saving needs both a question and an answer.
		click(start, R.id.save_btn);
		assertFalse(start.isFinishing());
		type(start, R.id.et_que, "Pet?");
		type(start, R.id.et_ans, "Rex");
		click(start, R.id.save_btn);
		assertTrue(start.isFinishing());
		// The calculator gets the result and goes on to the mail screen.
		answer(c, start);

		SetEmailActivity mail = follow(c);
		type(mail, R.id.editText1, "me@mail");
		// A malformed address is refused and the screen stays open.
		click(mail, R.id.item_done);
		assertFalse(mail.isFinishing());
		type(mail, R.id.editText1, "me@example.com");
		click(mail, R.id.item_done);
		assertTrue(mail.isFinishing());
		assertEquals("1234", prefs().getString("mpass", null));
		assertEquals("Pet?", prefs().getString("seq_question", null));
		assertEquals("Rex", prefs().getString("seq_answer", null));
		assertEquals("me@example.com", prefs().getString("regEmail", null));
	}

	@Test
	public void mailScreenOffersDeviceAccount() {
		// A device account of this type fills in the address.
		shadowOf(AccountManager.get(app)).addAccount(new Account("owner@example.com", "com.google"));
		SetEmailActivity mail = Robolectric.buildActivity(SetEmailActivity.class).setup().get();
		assertEquals("owner@example.com", text(mail, R.id.editText1));
		click(mail, R.id.item_done);
		assertEquals("owner@example.com", prefs().getString("regEmail", null));
	}

	@Test
	public void rightAnswerSetsNewPassword() throws Exception {
		Calculator_Activity c = calculator("1234");
		// with no answer ever saved, no word is right
		c.findViewById(R.id.btnEqual).performLongClick();
		ResetActivity reset = follow(c);
		type(reset, R.id.et_ans, "default");
		click(reset, R.id.save_btn);
		assertFalse(shown(reset, R.id.llNewPwd));

		prefs().edit().putString("seq_answer", "Rex").commit();
		c.findViewById(R.id.btnEqual).performLongClick();
		reset = follow(c);
		type(reset, R.id.et_ans, "Max");
		click(reset, R.id.save_btn);
		assertFalse(shown(reset, R.id.llNewPwd));
		assertFalse(shown(reset, R.id.llMail));
		// The answer is matched without regard to case: "rex" matches "Rex".
		type(reset, R.id.et_ans, "rex");
		click(reset, R.id.save_btn);
		assertTrue(shown(reset, R.id.llNewPwd));
		type(reset, R.id.new_pwd, "777");
		type(reset, R.id.repeat_pwd, "778");
		click(reset, R.id.save_btn);
		// Mismatched new passwords leave the old one in place.
		assertEquals("1234", prefs().getString("mpass", null));
		type(reset, R.id.repeat_pwd, "777");
		click(reset, R.id.save_btn);
		assertEquals("777", prefs().getString("mpass", null));
		assertTrue(reset.isFinishing());
		// A successful reset sends the user to the home screen.
		assertTrue(nextStarted(reset).hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void threeWrongAnswersOfferMail() throws Exception {
		prefs().edit().putString("seq_answer", "Rex").putString("regEmail", "me@example.com").commit();
		Calculator_Activity c = calculator("1234");
		c.findViewById(R.id.btnEqual).performLongClick();
		ResetActivity reset = follow(c);
		type(reset, R.id.et_ans, "Max");
		click(reset, R.id.save_btn);
		// The mail option appears only on the third wrong answer.
		click(reset, R.id.save_btn);
		assertFalse(shown(reset, R.id.llMail));
		click(reset, R.id.save_btn);
		assertTrue(shown(reset, R.id.llMail));
		NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		// With no connection, the app asks for one before trying to send.
		send(reset, "Please connect");
		shadowOf(network).setConnectionStatus(NetworkInfo.State.CONNECTED);
		// Connected, but with nothing listening yet, the send fails.
		send(reset, "Could not send");
		File outbox = File.createTempFile("outbox", ".txt");
		// With the stub on port 80, the send succeeds and the mail ends up in outbox.
		StubServer server = new StubServer(outbox.getParentFile(), outbox, 80);
		server.start();
		try {
			send(reset, "Password sent");
			String mail = new String(Files.readAllBytes(outbox.toPath()));
			assertEquals("To: me@example.com\nYour password is: 1234\n----\n", mail);
		} finally {
			// Stopped in finally so the port is free even when an assertion fails.
			server.stop();
			outbox.delete();
		}
	}

	/** Sends the mail from the reset screen's dialog and waits for the toast that answers it. */
	private static void send(ResetActivity reset, final String answer) throws Exception {
		click(reset, R.id.send_btn);
		clickInDialog(R.id.button1);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// startsWith, since the toast may carry more text after these words.
				return ShadowToast.getTextOfLatestToast().startsWith(answer);
			}
		});
	}

	@Test
	public void mailNotOfferedWithoutAddress() throws Exception {
		prefs().edit().putString("seq_answer", "Rex").commit();
		ResetActivity reset = Robolectric.buildActivity(ResetActivity.class).setup().get();
		type(reset, R.id.et_ans, "Max");
		// Even after four wrong answers, no mail is offered without a stored address.
		for (int i = 0; i < 4; i++)
			click(reset, R.id.save_btn);
		assertEquals(View.GONE, reset.findViewById(R.id.llMail).getVisibility());
	}
}
