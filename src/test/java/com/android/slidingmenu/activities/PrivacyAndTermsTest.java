/*
 * Checks which text PrivacyAndTerms shows for the "action" extra: "privacy" gives the privacy
 * string and "Terms" gives the terms string.
 */
package com.android.slidingmenu.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.melletix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrivacyAndTermsTest {
    /**
     * Builds a fresh activity with the given action and returns the text shown in
     * privacyTermsContent.
     */
    private String shown(String action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyAndTerms.class).putExtra("action", action);
        PrivacyAndTerms activity = Robolectric.buildActivity(PrivacyAndTerms.class, intent).setup().get();
        return ((TextView) activity.findViewById(R.id.privacyTermsContent)).getText().toString();
    }

    @Test
    public void privacyShowsThePolicyAndAnythingElseTheTerms() {
        String privacy = RuntimeEnvironment.getApplication().getString(R.string.privacyTerms);
        String terms = RuntimeEnvironment.getApplication().getString(R.string.terms);
        assertEquals(privacy, shown("privacy"));
        assertEquals(terms, shown("Terms"));
    }
}
