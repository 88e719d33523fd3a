/*
 * Robolectric tests of inviting friends from the inner circle screen's tiles: by email from the
 * address book, by SMS from the contacts, and through Facebook and Twitter. Contacts and SMS come
 * from PhoneData, a content provider registered under the contacts authority and under sms. The
 * Facebook and Twitter accounts are set through system properties. Each SENT list records what the
 * app sent, and the test reads its last entry. The invite helper finds a contact's invite text in
 * the list and is called again for each check, so it always reads the row as currently shown.
 */
package com.renretia.android.people;

import android.Manifest;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.renretia.android.Jobs;
import com.renretia.android.Jobs.User;
import com.renretia.android.R;
import com.renretia.android.activity.HomeActivity;
import com.renretia.android.fragment.FriendsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import twitter4j.Twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Inviting friends from the inner circle screen's tiles. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    /**
     * The helper waits for the row first because the contact list loads after the tile is opened.
     * It returns null-free only once the row exists.
     */
    private static TextView invite(HomeActivity home, String name) {
        ViewGroup list = (ViewGroup) home.findViewById(R.id.list);
        Jobs.waitFor(name + "'s row", () -> Others.inRow(list, R.id.txtName, name, R.id.invite_txt) != null);
        return (TextView) Others.inRow(list, R.id.txtName, name, R.id.invite_txt);
    }

    @Test
    public void inviteFromTheAddressBookByEmailAndSms() throws Exception {
        User me = User.me("Ida Inviter", "ida.inviter@example.com");
        // Each contact is a name, an email and a phone number, and the same contact serves both
        // the email and the SMS invites.
        PhoneData.CONTACTS.add(new String[]{"Nora Neighbour", "nora@example.com", "+1 555 0100"});
        // PhoneData is registered under both authorities, so the app's contact queries and SMS
        // lookups are answered from the same data.
        Robolectric.buildContentProvider(PhoneData.class).create(ContactsContract.AUTHORITY);
        Robolectric.buildContentProvider(PhoneData.class).create("sms");
        // READ_CONTACTS is granted up front so that the app can read the address book without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Jobs.menu(home, 2);
        home.findViewById(R.id.rl_address_book).performClick();
        Jobs.settle(200);
        invite(home, "Nora Neighbour").performClick();
        // An email invite completes on its own: the invite text is disabled, reads Invited, and a
        // toast names the contact.
        Jobs.waitFor("the invitation", () -> !invite(home, "Nora Neighbour").isEnabled());
        assertEquals("Invited", invite(home, "Nora Neighbour").getText().toString());
        assertEquals("Your invitation has been sent to Nora Neighbour.", Jobs.toast());

        home.onBackPressed();
        Jobs.settle(300);
        home.findViewById(R.id.rl_contact_book).performClick();
        Jobs.settle(200);
        invite(home, "Nora Neighbour").performClick();
        // The SMS invite starts an ACTION_SENDTO activity, but the invite stays enabled until
        // PhoneData records the message as sent to the number taken from the sms URI.
        Intent sms = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(invite(home, "Nora Neighbour").isEnabled());
        PhoneData.smsSent(sms.getData().getSchemeSpecificPart());
        Jobs.waitFor("the sent SMS", () -> !invite(home, "Nora Neighbour").isEnabled());
    }

    @Test
    public void inviteByFacebookAndTwitter() throws Exception {
        User.me("Tess Tweeter", "tess.tweeter@example.com");
        // The followers property lists id:name pairs separated by commas, so Gail Follower has the
        // id 502.
        System.setProperty("standin.facebook.id", "9001");
        System.setProperty("standin.twitter.id", "77");
        System.setProperty("standin.twitter.followers", "501:Finn Follower,502:Gail Follower");
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            Jobs.menu(home, 2);
            home.findViewById(R.id.rl_facebook).performClick();
            Jobs.waitFor("the invite", () -> "Sucessfully invited.".equals(Jobs.toast()));
            // The last Facebook request sent must target the app_invite graph path. The toast text
            // is compared exactly as the app spells it.
            assertEquals("app_invite", FacebookSdk.SENT.get(FacebookSdk.SENT.size() - 1).getString("graph_path"));
            assertTrue(home.findViewById(R.id.rl_twitter).isClickable());

            home.findViewById(R.id.rl_twitter).performClick();
            Jobs.waitFor("the sign-in page", () -> shadowOf(home).peekNextStartedActivityForResult() != null);
            // The Twitter tile starts a sign-in activity for a result. Jobs.twitterSignIn
            // completes it with that intent, after which the followers show in a FriendsFragment.
            Jobs.twitterSignIn(home, shadowOf(home).getNextStartedActivityForResult().intent);
            Jobs.waitFor("the followers", () -> Jobs.shown(home) instanceof FriendsFragment);
            invite(home, "Gail Follower").performClick();
            Jobs.waitFor("the message", () -> !invite(home, "Gail Follower").isEnabled());
            // Inviting Gail sends a direct message whose recorded text starts with her id, 502,
            // taken from the followers property.
            assertTrue(Twitter.SENT.get(Twitter.SENT.size() - 1).startsWith("dm 502: "));
        } finally {
            // Signing out of the providers in finally runs even when an assertion fails, so later
            // tests do not start signed in to them.
            Jobs.signOutOfProviders();
        }
    }
}
