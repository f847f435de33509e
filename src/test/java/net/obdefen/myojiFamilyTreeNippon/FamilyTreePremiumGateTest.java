/*
 * Checks that an account whose application flag isPremium is "0" is steered to the premium page or
 * given a notice. Switching trees starts JoinPremiumFragment, the upload button shows an alert and
 * starts no file picker, and the distant-relative button shows its alert.
 */
package net.obdefen.myojiFamilyTreeNippon;

import static net.obdefen.myojiFamilyTreeNippon.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FamilyTreePremiumGateTest {
    @Before
    public void server() {
        startServer();
    }

    @Test
    public void withoutPremiumTreesUploadAndDistantRelativesOfferThePremiumPage() {
        registerAccount("遠藤");
        addPerson("遠藤", "二郎", 1932);
        // The same surname and person are registered again under a second account before the tree
        // is opened.
        registerAccount("遠藤");
        addPerson("遠藤", "二郎", 1932);
        FamilyTreeActivity tree = openTree();
        assertEquals("0", ((MyojiFamilyTreeNipponApplication) tree.getApplication()).isPremium);

        tree.findViewById(R.id.myojiButtonTop).performClick();
        alertTitled("家系図切り替え").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the work posted by the confirmation button has started the
        // activity before it is read.
        ShadowLooper.idleMainLooper();
        Intent join = Shadows.shadowOf(tree).getNextStartedActivity();
        assertEquals(JoinPremiumFragment.class.getName(), join.getStringExtra("fragment"));

        tree.findViewById(R.id.familyTreeSettingButton).performClick();
        tree.dialog.findViewById(R.id.uploadButton).performClick();
        alertTitled("資料アップロード");
        assertNull(Shadows.shadowOf(tree).peekNextStartedActivity()); // no file picker

        tree.dialog.dismiss();
        tree.findViewById(R.id.relationshipButton).performClick();
        alertTitled("遠縁検索");
    }
}
