/*
 * Shows a receipt image stored encrypted on disk and lets the user delete it or attach it to a new
 * expense. onCreateView binds the buttons first, then initContent reads pathFile and fileName from
 * the arguments, decrypts the file and shows the bitmap in a zoomable view. Attaching goes through
 * a note selection page that reports back through onSelectElement, which opens the expense page
 * with a new Depense carrying the chosen note's title.
 */
package com.teldatec.cdn.activity.frais.content;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.content.core.AContent;
import com.teldatec.cdn.activity.content.listener.ModelFraisSelectionNotesListener;
import com.teldatec.cdn.activity.frais.FonctionsNote;
import com.teldatec.cdn.activity.frais.ImportExportData;
import com.teldatec.cdn.activity.frais.camera.CameraPreview;
import com.teldatec.cdn.activity.frais.bean.Categorie;
import com.teldatec.cdn.activity.frais.bean.Depense;
import com.teldatec.cdn.activity.frais.bean.Note;
import com.teldatec.cdn.activity.frais.views.TouchImageView;
import com.ixrito.composer.coreapi.views.utils.FontUtils;

import java.io.File;

public class FraisVisualiserJustificatifContent extends AContent implements
        OnClickListener, ModelFraisSelectionNotesListener {

    Button btnAjouterDep, btnSupprimerJust;
    ImageButton btnRetour;
    TouchImageView preview;
    CameraPreview previewCamera;
    AlertDialog.Builder alert;
    AContent.Listener listener;
    boolean isRotation;
    View mOrigineView;
    String namefile;

    private void initContent() {
        Bundle bundleArgument = getArguments();
        final String filename = bundleArgument.getString("pathFile");
        isRotation = bundleArgument.getBoolean("isRotation");
        namefile = bundleArgument.getString("fileName");

        // With no path there is nothing to show, so the loader is hidden and the page closes at
        // once.
        if (filename == null) {
            hideLoader();
            closeContent();
            return;
        }

        File imgFiles = new File(filename);
        // A path to a missing file leaves the preview empty but keeps the page open.
        if (imgFiles.exists()) {
            byte[] bytes = (byte[]) new ImportExportData(MainActivity.currentContext.getContext()).decryptData(imgFiles);

            // A null decrypted array or a failed decode is logged rather than closing the page,
            // and the loader is hidden either way.
            try {
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                preview.setImageBitmap(bitmap);
            } catch (Exception e) {
                TeldatecLog.e("CDN", "Error Reading The File." + e.getMessage());
                TeldatecLog.w(e);
            }
        }
        hideLoader();
    }

    private void setupContent() {
        btnAjouterDep = (Button) mOrigineView.findViewById(R.id.btnAjouterDep);
        btnAjouterDep.setOnClickListener(this);

        btnRetour = (ImageButton) mOrigineView.findViewById(R.id.btnRetour);
        btnRetour.setOnClickListener(this);

        btnSupprimerJust = (Button) mOrigineView.findViewById(R.id.btnSupprimerJust);
        btnSupprimerJust.setOnClickListener(this);

        preview = (TouchImageView) mOrigineView.findViewById(R.id.previewJustf);

    }

    /**
     * listener associée au bouton ajouter note lors d'une ajout de depense
     */
    public void clicklayoutByModelListNote(Object data) {
        Bundle bundle = new Bundle();
        bundle.putString("fileName", "FILE_TITRE");
        bundle.putString("titreActive", null);
        bundle.putString("titre", "Note de frais");
        bundle.putString("descList", "S\u00e9lection d'une note en cours");
        bundle.putString("descAjt", "Ajout d\'une nouvelle note ");
        bundle.putInt("idLayout", 0);
        bundle.putBoolean("onePageDepense", true);
        bundle.putBoolean("isAfficheCorbeil", false);
        bundle.putString("tag", "" + data);
        // This content registers itself as the listener, so the chosen note comes back through
        // onSelectElement; the receipt's file name travels as the tag.
        ModelFraisSelectionNotesContent content = (ModelFraisSelectionNotesContent) goToPage(319, bundle);
        content.setListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v == btnAjouterDep){
            // Faire une ajout de frais et rediriger l'utilisateur vers la page ajouter une depense.
            clicklayoutByModelListNote(namefile);
        }
        if(v == btnSupprimerJust){
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setMessage("Vous \u00eates sur le point de supprimer ce justificatif.\nSouhaitez-vous continuer ?");
            // Ok deletes the stored image by its file name and closes the page, while Annuler only
            // dismisses the dialog.
            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FonctionsNote.deleteImage(namefile);
                    closeContent();
                }
            });

            alert.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alert.show();
        }else if(v == btnRetour){
            closeContent();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mOrigineView = inflate(inflater, container, R.layout.content_frais_visualiser_justificatif);

        // setupContent must run first because initContent writes into the preview view that
        // setupContent binds.
        setupContent();
        initContent();

        // application du style de police
        FontUtils.applyCustomFont(mOrigineView,
                FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()),
                FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()));
        return mOrigineView;
    }

    @Override
    public void onSelectElement(int tag, Note note, Object data) {
        Depense depense = new Depense();
        depense.setTitre(note.getTitre());

        // The selection's data, when given, becomes the expense's image link as a string.
        if (data != null) {
            depense.setLienImage(String.valueOf(data));
        }
        depense.beforeEtat = Categorie.OPTIONS.NORMAL;

        Bundle bundle = new Bundle();
        bundle.putSerializable("depense", depense);
        bundle.putSerializable("beforDepense", null);
        goToPage(300, bundle);
    }
}
