package mk.app.service.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import mk.app.service.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MessageActivitiesTest {
    /**
     * A plain activity serves as the caller, so that the request it starts is recorded and can be
     * replayed.
     */
    private final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void dialogReturnsTheAnswerAndTheRequestCode() {
        caller.startActivityForResult(new Intent(caller, MessageDialogActivity.class)
                .putExtra(MessageDialogActivity.INTENT_TITLE, "Delete")
                .putExtra(MessageDialogActivity.INTENT_TEXT, "Delete the list?")
                .putExtra(MessageDialogActivity.INTENT_BUTTON_CONFIRM, true)
                .putExtra(MessageDialogActivity.INTENT_BUTTON_CANCEL, true)
                .putExtra(MessageDialogActivity.INTENT_CAPTION_CONFIRM, "Yes")
                .putExtra(MessageDialogActivity.INTENT_REQUEST_CODE, 42), 42);
        ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
        // The dialog is built from the exact intent the caller sent.
        Activity dialog = Robolectric.buildActivity(MessageDialogActivity.class, asked.intent).setup().get();
        assertEquals("Delete", text(dialog, R.id.message_title));
        assertEquals("Delete the list?", text(dialog, R.id.message_text));
        assertEquals("Yes", text(dialog, R.id.message_confirm));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.message_cancel).getVisibility());

        dialog.findViewById(R.id.message_cancel).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
        // The request code goes back in the result intent as well as being passed to
        // startActivityForResult.
        assertEquals(42, shadowOf(dialog).getResultIntent().getIntExtra(MessageDialogActivity.INTENT_REQUEST_CODE, -1));

        // The first dialog has finished, so a new one is built to test confirm.
        dialog = Robolectric.buildActivity(MessageDialogActivity.class, asked.intent).setup().get();
        dialog.findViewById(R.id.message_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
    }

    @Test
    public void boardShowsTheMessageAndItsButtonCloses() {
        Activity board = Robolectric.buildActivity(MessageBoardActivity.class, new Intent(caller, MessageBoardActivity.class)
                .putExtra(MessageBoardActivity.INTENT_TITLE, "Wi-Fi")
                .putExtra(MessageBoardActivity.INTENT_TEXT, "No network")
                .putExtra(MessageBoardActivity.INTENT_CONFIRM_BUTTON, "")).setup().get();
        assertEquals("Wi-Fi", text(board, R.id.message_title));
        assertEquals("No network", text(board, R.id.message_text));
        assertEquals(View.VISIBLE, board.findViewById(R.id.message_confirm).getVisibility());
        board.findViewById(R.id.message_cancel).performClick();
        // Cancel leaves the board open. Only confirm closes it.
        assertFalse(board.isFinishing());
        board.findViewById(R.id.message_confirm).performClick();
        assertTrue(board.isFinishing());
    }
}
