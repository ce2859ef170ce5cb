package com.dorridex.playgame.coin.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorridex.playgc_static_lib.R;

import org.junit.Test;

public class LoginJobsTest extends SdkTestBase {

    @Test
    public void loginPageIsBuiltFromTheConfigAndWaitsForAPassword() {
        app.getSharedPreferences("play_game_config", Context.MODE_PRIVATE).edit()
                .putString("account_name", "player@example.com").commit();

        View page = page(101, null);

        EditText account = (EditText) page.findViewById(R.id.account_edt);
        TextView login = (TextView) page.findViewById(R.id.do_activate);
        assertEquals("player@example.com", account.getText().toString());
        assertFalse(login.isClickable());
        ((EditText) page.findViewById(R.id.code_edt)).setText("123456");
        assertTrue(login.isClickable());
        ((EditText) page.findViewById(R.id.code_edt)).setText("");
        assertFalse(login.isClickable());
    }
}
