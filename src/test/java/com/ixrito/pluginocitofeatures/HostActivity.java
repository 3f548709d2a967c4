package com.ixrito.pluginocitofeatures;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.ixrito.composer.coreapi.navigation.BaseController;
import com.ixrito.composer.coreapi.navigation.NavigationDelegate;

/**
 * Test host standing in for the template's main controller: shows each screen the engine
 * navigates to in one container.
 */
public class HostActivity extends AppCompatActivity implements NavigationDelegate {

    static final int CONTAINER = 0x0fee0001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(com.ixrito.composer.R.style.AppTheme);
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER);
        setContentView(container);
    }

    @Override
    public boolean canProcessNavigation(BaseController controller) {
        return true;
    }

    @Override
    public void processFragmentNavigation(BaseController from, BaseController to, Animation animation, boolean hideFragment,
                                          boolean clearBackStack, boolean isRoot, boolean isLevel, boolean isInnerPage,
                                          boolean addToBackStack) {
        getSupportFragmentManager().beginTransaction().replace(CONTAINER, to).commitNow();
    }

    @Override
    public void processFragmentNavigationBack() {
        finish();
    }
}
