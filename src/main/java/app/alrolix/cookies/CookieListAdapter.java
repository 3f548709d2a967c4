/*
 * Shows a list of HTTP cookies as RecyclerView rows, each with name, value, domain, an
 * expired/secure summary and a delete button. Deleting a row removes the cookie from the shared
 * CookieStore under the configured wsBaseUrl and resyncs the cookie managers. Only then does it
 * drop the item from the list and notify the RecyclerView.
 */
package app.alrolix.cookies;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrito.composer.coreapi.cookies.CookieStore;
import com.ixrito.composer.coreapi.logger.CdnLog;

import java.net.HttpCookie;
import java.net.URISyntaxException;
import java.util.List;

import app.alrolix.LayoutIds;
import app.alrolix.AlroLixPlugin;
import app.alrolix.ViewIds;

public class CookieListAdapter extends RecyclerView.Adapter<CookieListAdapter.CookieViewHolder> {
    /**
     * Not copied: removals in the delete handler change the caller's list as well.
     */
    private List<HttpCookie> cookies;

    public CookieListAdapter(List<HttpCookie> cookies) {
        this.cookies = cookies;
    }

    public static class CookieViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView valueView;
        public TextView domainView;
        public TextView expiredView;
        public ImageButton deleteButton;

        public CookieViewHolder(View v) {
            super(v);
            nameView = (TextView)v.findViewById(ViewIds.cookieNameText);
            valueView = (TextView)v.findViewById(ViewIds.cookieValueText);
            domainView = (TextView)v.findViewById(ViewIds.cookieDomainText);
            expiredView = (TextView)v.findViewById(ViewIds.cookieInfoText);
            deleteButton = (ImageButton)v.findViewById(ViewIds.deleteCookieButton);
        }
    }

    @Override
    public void onBindViewHolder(final CookieViewHolder holder, int position) {
        // The cookie is picked by the holder's adapter position, not by the position parameter.
        final int itemPosition = holder.getAdapterPosition();
        HttpCookie cookie = cookies.get(itemPosition);
        holder.nameView.setText(cookie.getName());
        holder.valueView.setText(cookie.getValue());
        holder.domainView.setText(cookie.getDomain());
        // Example: an unexpired secure cookie yields "expired: false, secured: true, ".
        String value = String.format("expired: %s, secured: %s, ", String.valueOf(cookie.hasExpired()), String.valueOf(cookie.getSecure()));
        holder.expiredView.setText(value);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rows shift after a removal, so look the position up at click time
                int currentPosition = holder.getAdapterPosition();
                if (currentPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                // Deletion runs in this order: store removal, manager sync, then list removal and
                // notification, so the row disappears only after the store calls returned
                // normally.
                HttpCookie cookie = cookies.get(currentPosition);
                try {
                    CookieStore.getInstance().deleteCookie(cookie.getName(), AlroLixPlugin.getConfiguration("wsBaseUrl"));
                    CookieStore.getInstance().synchroniseCookieManagers();
                    cookies.remove(currentPosition);
                    CookieListAdapter.this.notifyItemRemoved(currentPosition);
                } catch (URISyntaxException e) {
                    CdnLog.d("", e.getMessage(), e);
                }
            }
        });
    }

    @Override
    public CookieViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context ctx = parent.getContext();
        View view = LayoutInflater.from(ctx).inflate(LayoutIds.cookieItemLayout, null);
        return new CookieViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The count tracks the live list, so it drops by one after each successful delete.
        return cookies.size();
    }

}
