package com.qr.scanner.plus.ui.base;

import android.os.Bundle;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import io.realm.Realm;

/**
 * Sets the screen's layout, then lets the screen wire it up. Each screen has its own Realm for
 * as long as it lives. Written in Java so that Kotlin screens see it as getRealm() and realm alike.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private Realm realm;

    @LayoutRes
    public abstract int getLayoutId();

    public abstract void initialize();

    public Realm getRealm() {
        return realm;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        realm = Realm.getDefaultInstance();
        setContentView(getLayoutId());
        initialize();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }
}
