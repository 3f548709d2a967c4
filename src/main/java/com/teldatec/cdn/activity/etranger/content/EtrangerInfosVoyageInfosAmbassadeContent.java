/*
 * Shows the details of one embassy or consulate, passed in the arguments under "ambassade", and
 * offers actions on it. setupView reads that object and binds the views, or closes the page at
 * once when the argument is absent. Each onResume applies fonts and then fills the views from the
 * object. Clicks are routed by comparing the clicked view with the stored fields. Back closes the
 * page, save and mail log an analytics event and delegate to AmbassadeManager, and the URL text
 * opens the stored link. The call button goes through a CALL_PHONE permission check, and the call
 * is placed in its granted branch.
 */
package com.teldatec.cdn.activity.etranger.content;

import com.flurry.android.FlurryAgent;


import rx.Observable;
import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.content.core.AContent;
import com.teldatec.cdn.activity.etranger.AmbassadeManager;
import com.teldatec.cdn.activity.etranger.bean.Ambassade;
import com.teldatec.cdn.activity.utils.CDNUtile;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.models.PermissionInfo;
import com.ixrito.composer.coreapi.utils.PermissionsUtil;
import com.ixrito.composer.coreapi.views.utils.FontUtils;


import java.util.concurrent.Callable;

public class EtrangerInfosVoyageInfosAmbassadeContent extends AContent implements View.OnClickListener
{
    View mView;
    Ambassade ambassade;
    
    TextView txtAdresse;
    TextView txtType;
    TextView txtPaysName;
    TextView txtVille;
    TextView txtUrl;
    
    ImageButton btnRetour;
    ImageButton btnSaveAmbassade;
    ImageButton btnSendMainAmbassade;
    ImageButton btnCallAmbassade;
    
    /**
     * This is built while the object is constructed, before ambassade is set. That works because
     * Observable.fromCallable defers the callable until subscription, so ambassade is read only
     * when the call actually runs.
     */
    private PermissionInfo<ActionResult, ActionResult> phoneCallPermissionInfos = new PermissionInfo<ActionResult, ActionResult>(Manifest.permission.CALL_PHONE, onGrantedAmbassadePhoneCallPermission(), null);
        
    private void initContent(){
        
        String url = ambassade.getUrl();
        // A null or empty URL hides the link. Otherwise the link is shown underlined, and the raw
        // string is kept in the tag, which onClick reads instead of the styled text.
        if(url != null && url.length() > 0){
            txtUrl.setVisibility(View.VISIBLE);
            Spanned html = Html.fromHtml("<u>" + url + "</u>");
            txtUrl.setText( html);
            txtUrl.setTag(url);
        }else{
            txtUrl.setVisibility(View.GONE);
        }
        // The country name is lowercased before capitalizeFirstLetter is applied to it.
        txtPaysName.setText(CDNUtile.capitalizeFirstLetter(ambassade.getPays().toLowerCase()));
        txtVille.setText(ambassade.getVille());
        txtType.setText(ambassade.getType());
        // Only non-empty address lines are kept, and each of the second and third is preceded by a
        // blank line. For example, lines A, empty and C give A, a blank line, then C. If the first
        // line is empty but the second is not, the text starts with the blank-line separator.
        StringBuffer adresses = new StringBuffer();
        if(ambassade.getAdresse1() != null && ambassade.getAdresse1().length() != 0)
        {
            adresses.append(ambassade.getAdresse1());
        }
        if(ambassade.getAdresse2() != null && ambassade.getAdresse2().length() != 0)
        {
            adresses.append("\n\n").append(ambassade.getAdresse2());
        }
        if(ambassade.getAdresse3() != null && ambassade.getAdresse3().length() != 0)
        {
            adresses.append("\n\n").append(ambassade.getAdresse3());
        }
        txtAdresse.setText(adresses.toString());
    
        // This code only ever hides the mail button; nothing in this class makes it visible again.
        if(ambassade.getMailList()  == null || ambassade.getMailList().size() ==0)
            btnSendMainAmbassade.setVisibility(View.GONE);
    }
    
    private Observable<ActionResult> onGrantedAmbassadePhoneCallPermission(){
        return  Observable.fromCallable(new Callable<ActionResult>() {
            @Override
            public ActionResult call() throws Exception {
                // The event is logged only when the permission flow subscribes and runs this
                // callable, not when the button is tapped.
                FlurryAgent.logEvent( getString(R.string.flurry_pae_ambassades_et_consulats_appel) );
                AmbassadeManager.call(EtrangerInfosVoyageInfosAmbassadeContent.this, ambassade);
                return new ActionResult(ActionResult.ActionResultState.SUCCEED);
            }
        });
    }
    /*
    * (non-Javadoc)
    * @see android.view.View.OnClickListener#onClick(android.view.View)
    */
    @Override
    public void onClick(View v)
    {
        if(v == btnRetour){
            closeContent();

        }else if(v == btnSaveAmbassade){
            FlurryAgent.logEvent( getString(R.string.flurry_pae_ambassades_et_consulats_sauvegarder_memo) );
            AmbassadeManager.save(ambassade);
        }else if(v == btnSendMainAmbassade)
        {
            FlurryAgent.logEvent( getString(R.string.flurry_pae_ambassades_et_consulats_mail) );
            AmbassadeManager.sendMail(ambassade);
        }else if(v == btnCallAmbassade){
            // No call is placed directly here. The permission info carries the Observable that
            // logs the event and calls AmbassadeManager.call once the permission is granted.
            PermissionsUtil.handlePermissionsWithObservable( phoneCallPermissionInfos);
        }else if(v == txtUrl){
            // The tag is set only when a URL is shown, so a null tag means there is nothing to
            // open.
            if( v.getTag() != null && v.getTag() instanceof String)
            {
                AmbassadeManager.goToUrl(((String) v.getTag() ));
            }
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mView = inflate(inflater, container, R.layout.etranger_infos_voyage_infos_ambassade_content);
        setupView();
        return mView;
    }
    
    @Override
    public void onResume()
    {
        // The whole view gets the medium face first, and the three calls after it switch the type,
        // address and URL texts to the regular face. Swapping this order would let the medium face
        // override them.
        FontUtils.applyCustomFont( mView, FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()), FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()) );
        FontUtils.applyCustomFont( txtType, FontUtils.TYPEFACE.HelveticaNeuelEx(getActivity()), FontUtils.TYPEFACE.HelveticaNeuelEx(getActivity()) );
        FontUtils.applyCustomFont( txtAdresse, FontUtils.TYPEFACE.HelveticaNeuelEx(getActivity()), FontUtils.TYPEFACE.HelveticaNeuelEx(getActivity()) );
        FontUtils.applyCustomFont( txtUrl, FontUtils.TYPEFACE.HelveticaNeuelEx(getActivity()), FontUtils.TYPEFACE.HelveticaNeuelEx(getActivity()) );
        initContent();
        super.onResume();
    }
    
    
    
    /*
    *
    * (non-Javadoc)
    * @see com.teldatec.cdn.activity.content.core.AContent#setupView()
    */
    @SuppressLint("NewApi")
    @Override
    protected void setupView()
    {
        // Without the argument, the page closes and returns before any view field is assigned or
        // any click listener is set.
        if( getArguments() == null  || getArguments().get("ambassade") == null ){
            closeContent();
            return;
        }
        ambassade = (Ambassade)getArguments().getSerializable("ambassade");
        btnRetour = (ImageButton)mView.findViewById(R.id.btnRetour);
        btnRetour.setOnClickListener(this);
    
        txtType = (TextView)mView.findViewById(R.id.txtType);
        txtAdresse = (TextView)mView.findViewById(R.id.txtAdresse);
        txtPaysName = (TextView)mView.findViewById(R.id.txtPaysName);
        txtVille = (TextView)mView.findViewById(R.id.txtVille);
        txtUrl = (TextView)mView.findViewById(R.id.txtUrl);
        txtUrl.setOnClickListener(this);
        
        btnSaveAmbassade = (ImageButton)mView.findViewById(R.id.btnSaveAmbassade);
        btnSaveAmbassade.setOnClickListener(this);
    
        btnSendMainAmbassade = (ImageButton)mView.findViewById(R.id.btnSendMainAmbassade);
        btnSendMainAmbassade.setOnClickListener(this);
        btnCallAmbassade = (ImageButton)mView.findViewById(R.id.btnCallAmbassade);
        btnCallAmbassade.setOnClickListener(this);

        mView.findViewById(R.id.layoutFindPays).setTag(456452747, true);
        super.setupView();
    }
}
