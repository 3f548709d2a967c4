/*
 * Screen listing the WebView cookies for the configured wsBaseUrl, with a floating button that
 * wipes them. loadCookies reads the CookieManager cookie string for that URL, parses it into
 * HttpCookie objects and installs a fresh CookieListAdapter each time. It is called once after the
 * views are set up and again after a clear completes.
 */
package app.alrolix.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixrito.composer.coreapi.cookies.CookieStore;
import com.ixrito.composer.coreapi.helpers.CookieHelper;
import com.ixrito.composer.coreapi.navigation.BaseController;
import com.ixrito.composer.coreapi.plugin.BasePlugin;

import java.net.HttpCookie;
import java.util.List;

import app.alrolix.LayoutIds;
import app.alrolix.AlroLixPlugin;
import app.alrolix.StringIds;
import app.alrolix.ViewIds;
import app.alrolix.cookies.CookieListAdapter;

public class CookiesController extends BaseController {

    private RecyclerView cookieList;

    @Override
    public boolean showTabbar() {
        return true;
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    public String getHeaderTitle() {
        return BasePlugin.getPluginContext().getApplication().getString(StringIds.cookiesTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.cookieListLayout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FloatingActionButton fab = (FloatingActionButton)view.findViewById(ViewIds.clearCookiesButton);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both stores are cleared before the reload so that it reads the emptied state.
                CookieStore.getInstance().clear();
                // The reload sits in the callback because removeAllCookies reports completion
                // asynchronously; the removed flag is ignored, so the list reloads whether or not
                // anything was deleted.
                CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean removed) {
                        loadCookies();
                    }
                });
            }
        });
        // cookieList must be assigned before the first loadCookies call below, which dereferences
        // it.
        cookieList = (RecyclerView)view.findViewById(ViewIds.cookieRecyclerView);
        cookieList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        cookieList.setLayoutManager(llm);
        loadCookies();
    }

    private void loadCookies() {
        String baseUrl = AlroLixPlugin.getConfiguration("wsBaseUrl");
        // The CookieManager string for baseUrl, such as "a=1; b=2", is split by CookieHelper using
        // the "; " separator.
        List<HttpCookie> cookies = CookieHelper.cookieStringToHttpCookieList(CookieManager.getInstance().getCookie(baseUrl), "; ", baseUrl);
        // Each load replaces the adapter with one over a newly parsed list.
        cookieList.setAdapter(new CookieListAdapter(cookies));
    }
}
