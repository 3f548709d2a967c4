/*
 * Builds a French expense-report PDF with a Teldatec PDF writer. The report has a title header,
 * optional personal details loaded from a serialized user-info file, a summary with the
 * reimbursable total and a table of VAT summed by rate, a per-expense detail table, and then pages
 * of receipt thumbnails. All drawing goes through the shared mPDFWriter and the vertical cursor
 * currentY. currentY grows as content moves down the page, and goToNextPageIfNecessary resets it
 * to the top margin when the next block would not fit. Text widths come from an Android Paint so
 * that centring and right-alignment can be computed before each string is written.
 */
package com.teldatec.cdn.activity.frais;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.text.format.DateFormat;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.frais.bean.Depense;
import com.teldatec.cdn.activity.frais.bean.InfoUser;
import com.teldatec.cdn.activity.frais.bean.TVA;
import com.teldatec.cdn.activity.utils.CDNUtile;
import com.teldatec.pdf.TeldatecPdfWriter;
import com.teldatec.utils.FontManager;
import com.ixrito.composer.coreapi.plugin.BasePlugin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class PdfGenerator {
    /**
     * Writer for the document being built; generatePDF creates a fresh one, and every helper draws
     * into it, so the helpers must not be called before generatePDF has set it.
     */
    TeldatecPdfWriter mPDFWriter;
    /**
     * Page width and height in PDF points; every horizontal centring and the page-break test
     * derive from these two values.
     */
    int mW = 595;
    int mH = 842; // Taille format A4
    /**
     * Left inset of the content; the right inset mirrors it, so full-width bars are mW - 2 *
     * leftMargin = 459 points wide.
     */
    int leftMargin = 68;
    /**
     * Used both as the starting y of each page and as the bottom margin that isThereLeft keeps
     * free.
     */
    int paddingV = 67;
    /**
     * Vertical layout cursor shared by generatePDF and the helpers; blocks draw relative to it and
     * then advance it.
     */
    int currentY;
    /**
     * Created lazily on the first width measurement and reused for every later one.
     */
    Paint paint = null;
    /**
     * RGB components in the 0..1 range, used for the filled-in values as opposed to their black
     * labels.
     */
    double[] color_blue = {0.2784, 0.5529, 0.7451};

    /**
     * Maps the two flags onto the four standard Type1 Helvetica faces, each with WinAnsiEncoding;
     * the four branches cover every combination, so a face is always set.
     */
    private void setBold(boolean pValue, boolean italique) {
        if (pValue && !italique) { // Bold
            mPDFWriter.setFont("Type1",
                    "Helvetica-Bold", "WinAnsiEncoding");

        } else if (!pValue && !italique) { // normal
            mPDFWriter.setFont("Type1", "Helvetica",
                    "WinAnsiEncoding");
        } else if (pValue && italique) { // BOLDOBLIQUE
            mPDFWriter.setFont("Type1",
                    "Helvetica-BoldOblique", "WinAnsiEncoding");
        } else if (!pValue && italique) { // normal OBLIQUE
            mPDFWriter.setFont("Type1",
                    "Helvetica-Oblique", "WinAnsiEncoding");
        }
    }
    /**
     * Shorthand for the upright regular or bold face.
     */
    private void setBold(boolean pValue) {
        setBold(pValue, false);
    }

    /**
     * Lays out the whole report in one pass and writes it to pathFile. The list must contain at
     * least one expense, because its first element supplies the subtitle and the receipt-name
     * prefix; an empty list throws at get(0). pContext is used only to locate the receipt
     * thumbnails.
     */
    public void generatePDF(List<Depense> listeDepenses, String pathFile, Context pContext) {
        // Starts from an empty InfoUser, so a missing or unreadable user-info file leaves every
        // personal field null and the personal-information block is skipped.
        InfoUser lInfoUser = new InfoUser();
        ImportExportData importer = new ImportExportData(MainActivity.currentContext.getContext());
        InfoUser lObject = (InfoUser) importer.importDataSerialisable("FILE_INFOS_USER");
        if(lObject != null) {
            lInfoUser = lObject;
        }
        // Each call builds a new writer, so reusing one PdfGenerator does not carry pages over
        // from an earlier report.
        mPDFWriter = new TeldatecPdfWriter(mW, mH);
        mPDFWriter.setFont("Type1", "Helvetica-Bold", "WinAnsiEncoding");
        currentY = paddingV;
        // Titre 1 -----------------------
        // Rectangle gris pour le titre 1
        mPDFWriter.setNonstrokeColor(0.7);
        // Grey banner 60 points high across the content width; the two title lines are written
        // over it in white.
        mPDFWriter.addRectangleFT(leftMargin, currentY,
                mW - 2 * leftMargin, 60, false, true);
        currentY += 3;
        // Titre 1 en blanc
        mPDFWriter.setNonstrokeColor(1.0);
        String lTitre1 = "Note de frais";
        // The += inside the argument moves the cursor to the 20-point baseline before the text is
        // drawn. For example, centring a 100-point-wide string over the page gives x = (595 - 100)
        // / 2 = 247.
        mPDFWriter.addTextFT(getXToCenterText(lTitre1, 0, mW, 20), currentY += 20, 20,
                lTitre1);
        currentY += 6; // Augmenter la hauteur y du PDF
        // The first expense's title serves as the report subtitle and later as the prefix of every
        // receipt label.
        String lTitre2 = listeDepenses.get(0).getTitre();
        mPDFWriter.addTextFT(getXToCenterText(lTitre2, 0, mW, 14), currentY += 14, 14,
                lTitre2);
        mPDFWriter.setFont("Type1", "Helvetica", "WinAnsiEncoding");
        currentY += 25;
        // SOUS TITRE ---------------------------
        mPDFWriter.setNonstrokeColor(0.0);
        String lSousTitre = "Envoyée le "
                + DateFormat.format("dd/MM/yyyy",
                Calendar.getInstance().getTime());
        mPDFWriter.addTextFT(getXToCenterText(lSousTitre, 0, mW, 11), currentY += 11, 11,
                lSousTitre);
        currentY += 35;
        // Informations personnelles ------------------
        if ((lInfoUser.getPrenom() != null && !lInfoUser.getPrenom().equals(""))
                || (lInfoUser.getNom() != null && !lInfoUser.getNom().equals(""))
                || (lInfoUser.getMatricule() != null && !lInfoUser.getMatricule().equals(""))
                || (lInfoUser.getFonction() != null && !lInfoUser.getFonction().equals(""))
                || (lInfoUser.getValideur() != null && !lInfoUser.getValideur().equals(""))
                || (lInfoUser.getVehicule() != null && !lInfoUser.getVehicule().equals(""))
                ) {
            addTitleBar("Informations personnelles", currentY);
            currentY += 14;

            currentY += 10; // Prochaine ligne apres le titre
            mPDFWriter.setFont("Type1", "Helvetica", "WinAnsiEncoding");
            mPDFWriter.setNonstrokeColor(0.0);
            // The fields flow in two columns at x 68 and x 365. After a field in the right column
            // the x resets to the left column and the cursor drops 12 points. For example, if
            // prenom, nom and matricule are present, prenom goes left, nom goes right and ends the
            // row, and matricule starts the next row on the left.
            int lOriginX = leftMargin;
            if (lInfoUser.getPrenom() != null && !lInfoUser.getPrenom().equals("")) {
                mPDFWriter.setNonstrokeColor(0.0);
                mPDFWriter.addTextFT(lOriginX, currentY + 11, 11, "Prénom");
                mPDFWriter.setNonstrokeColor(color_blue[0], color_blue[1], color_blue[2]);
                mPDFWriter.addTextFT(lOriginX + 75, currentY + 11, 11, lInfoUser.getPrenom());
                if (lOriginX == leftMargin) {
                    lOriginX = leftMargin + 297;
                } else {
                    lOriginX = leftMargin;
                    currentY += 12;
                }
            }
            if (lInfoUser.getNom() != null && !lInfoUser.getNom().equals("")) {
                mPDFWriter.setNonstrokeColor(0.0);
                mPDFWriter.addTextFT(lOriginX, currentY + 11, 11, "Nom");
                mPDFWriter.setNonstrokeColor(color_blue[0], color_blue[1], color_blue[2]);
                mPDFWriter.addTextFT(lOriginX + 75, currentY + 11, 11, lInfoUser.getNom());
                if (lOriginX == leftMargin) {
                    lOriginX = leftMargin + 297;
                } else {
                    lOriginX = leftMargin;
                    currentY += 12;
                }
            }
            if (lInfoUser.getMatricule() != null && !lInfoUser.getMatricule().equals("")) {
                mPDFWriter.setNonstrokeColor(0.0);
                mPDFWriter.addTextFT(lOriginX, currentY + 11, 11, "Matricule");
                mPDFWriter.setNonstrokeColor(color_blue[0], color_blue[1], color_blue[2]);
                mPDFWriter.addTextFT(lOriginX + 75, currentY + 11, 11, lInfoUser.getMatricule());
                if (lOriginX == leftMargin) {
                    lOriginX = leftMargin + 297;
                } else {
                    lOriginX = leftMargin;
                    currentY += 12;
                }
            }
            if (lInfoUser.getFonction() != null && !lInfoUser.getFonction().equals("")) {
                mPDFWriter.setNonstrokeColor(0.0);
                mPDFWriter.addTextFT(lOriginX, currentY + 11, 11, "Fonction");
                mPDFWriter.setNonstrokeColor(color_blue[0], color_blue[1], color_blue[2]);
                mPDFWriter.addTextFT(lOriginX + 75, currentY + 11, 11, lInfoUser.getFonction());
                if (lOriginX == leftMargin) {
                    lOriginX = leftMargin + 297;
                } else {
                    lOriginX = leftMargin;
                    currentY += 12;
                }
            }
            if (lInfoUser.getValideur() != null && !lInfoUser.getValideur().equals("")) {
                mPDFWriter.setNonstrokeColor(0.0);
                mPDFWriter.addTextFT(lOriginX, currentY + 11, 11, "Valideur");
                mPDFWriter.setNonstrokeColor(color_blue[0], color_blue[1], color_blue[2]);
                mPDFWriter.addTextFT(lOriginX + 75, currentY + 11, 11, lInfoUser.getValideur());
                if (lOriginX == leftMargin) {
                    lOriginX = leftMargin + 297;
                } else {
                    lOriginX = leftMargin;
                    currentY += 12;
                }
            }
            if (lInfoUser.getVehicule() != null && !lInfoUser.getVehicule().equals("")) {
                mPDFWriter.setNonstrokeColor(0.0);
                mPDFWriter.addTextFT(lOriginX, currentY + 11, 11, "Véhicule");
                mPDFWriter.setNonstrokeColor(color_blue[0], color_blue[1], color_blue[2]);
                mPDFWriter.addTextFT(lOriginX + 75, currentY + 11, 11, lInfoUser.getVehicule());
                // This is the last field, so it does not switch columns; the cursor drops only if
                // the field landed in the right column. After a left-column field, the following
                // += 25 provides the spacing.
                if (lOriginX != leftMargin) {
                    currentY += 12;
                }
            }
            currentY += 25;
        }


        // SYNTHESE RECAPITULATIVE ----------------------------------
        addTitleBar("Synthèse récapitulative de la note", currentY);
        currentY += 14;
        int lOffsetSynthese = 15;
        currentY += lOffsetSynthese; // Prochaine ligne apres le titre
        mPDFWriter.setNonstrokeColor(0.0);
        mPDFWriter.setStrokeColor(0.0);
        mPDFWriter.setStrokeWidth(0.5);
        // Contour de la ligne de titre de la synthese recapitulative
        mPDFWriter.addRectangleFT(leftMargin - 5, currentY,
                mW - 2 * (leftMargin - 5), 20, true, false);
        currentY += 2;
        // The expense count is written at the baseline reached through the += inside the call, and
        // the "A rembourser" label reuses that same baseline.
        mPDFWriter.addTextFT(leftMargin + 2, currentY += 12, 12, listeDepenses.size() + " dépense(s)");
        mPDFWriter.addTextFT(getXToCenterText("A rembourser", 297, 422, 12), currentY, 12, "A rembourser");
        mPDFWriter.setNonstrokeColor(color_blue[0], color_blue[1], color_blue[2]);
        // Running totals are doubles, formatted to two decimals only when printed.
        double lTotaRembourse = 0;
        double lTotalMontantTva = 0;
        ArrayList<TVA> lListeTVA = new ArrayList<>();
        // Every expense counts toward the total, and all VAT entries are collected so they can be
        // regrouped by rate; expenses with a null VAT list contribute only their reimbursed
        // amount.
        for (int i = 0; i < listeDepenses.size(); i++) {
            lTotaRembourse += Double.valueOf(listeDepenses.get(i).getRembourse());
            if(listeDepenses.get(i).getTvaList() != null) {
                lListeTVA.addAll(listeDepenses.get(i).getTvaList());
            }
        }
        // Tri de la liste des TVA par taux
        Collections.sort(lListeTVA, TVA.comparer);
        // These two lists stay parallel. The rate at index n in lListeTVATrier has its summed VAT
        // amount at index n in lListeMontantParTva, so every insertion or update must touch both
        // lists at the same index.
        ArrayList<String> lListeTVATrier = new ArrayList<>();
        ArrayList<Double> lListeMontantParTva = new ArrayList<>();
        for(int i =0; i < lListeTVA.size(); i++) {
            // Si la liste ne contient pas le taux
            if(!lListeTVATrier.contains(lListeTVA.get(i).taux)) {
                lListeTVATrier.add(lListeTVA.get(i).taux);
                lListeMontantParTva.add(FonctionsNote.getDoubleValue(lListeTVA.get(i).montantTva));
                lTotalMontantTva += FonctionsNote.getDoubleValue(lListeTVA.get(i).montantTva);
            } else {
                Double lSomme = lListeMontantParTva.get(lListeTVATrier.indexOf(lListeTVA.get(i).taux)) + FonctionsNote.getDoubleValue(lListeTVA.get(i).montantTva);
                lListeMontantParTva.set(lListeTVATrier.indexOf(lListeTVA.get(i).taux), lSomme);
                lTotalMontantTva += FonctionsNote.getDoubleValue(lListeTVA.get(i).montantTva);
            }
        }
        String lTotal = CDNUtile.formatMontant(lTotaRembourse, 2);
        // Right-aligns the total so that its end sits 5 points inside the header outline, whose
        // right edge is at 595 - 63 = 532. For example, a 40-point-wide string starts at x = 595 -
        // 45 - 63 = 487.
        mPDFWriter.addTextFT(mW - (getTextWidth(lTotal, 12) + 5) - (leftMargin - 5), currentY, 12, lTotal);
        mPDFWriter.setNonstrokeColor(0.0);
        mPDFWriter.setFont("Type1", "Helvetica", "WinAnsiEncoding");
        currentY += 25;
        int lRowHeightTVA = 12;
        // One header row plus one row per distinct rate; with 2 rates the block is 12 * 3 = 36
        // points high, and the whole block is moved to a new page if it does not fit.
        int lHeightOfBlocTva = lRowHeightTVA * ( 1 + lListeTVATrier.size());
        goToNextPageIfNecessary(lHeightOfBlocTva);
        // Dessin du tableau des TVA
        int lStartX = mW / 2;
        int lEndX = mW - leftMargin - 10;
        // Ligne sous le titre
        mPDFWriter.addLineFT(lStartX, currentY + lRowHeightTVA, lEndX, currentY + lRowHeightTVA);
        // Separation des colonnes du tableau TVA
        int lColumnXPosition = (lStartX + lEndX) / 2;
        mPDFWriter.addLineFT(lColumnXPosition, currentY, lColumnXPosition, (currentY + lHeightOfBlocTva));
        // Libelles
        mPDFWriter.addTextFT(getXToCenterText("Taux TVA", lStartX, lColumnXPosition, 9), currentY + 9, 9, "Taux TVA");
        mPDFWriter.addTextFT(getXToCenterText("Montant TVA", lColumnXPosition, lEndX, 9), currentY + 9, 9, "Montant TVA");
        for(int i = 0; i < lListeTVATrier.size(); i++) {
            // Row i + 1 sits below the header row; each text baseline is 9 points below the row
            // top. Dots in the rates are shown as decimal commas.
            int lRowY = currentY + lRowHeightTVA * (i+1);
            mPDFWriter.addTextFT(getXToCenterText(lListeTVATrier.get(i).replace('.', ',') + " %", lStartX, lColumnXPosition, 9), lRowY + 9, 9, lListeTVATrier.get(i).replace('.', ',') + " %");
            mPDFWriter.addTextFT(getXToCenterText(CDNUtile.formatMontant(lListeMontantParTva.get(i)), lColumnXPosition, lEndX, 9), lRowY + 9, 9, CDNUtile.formatMontant(lListeMontantParTva.get(i), 2));
        }
        // Total
        mPDFWriter.addTextFT(leftMargin, currentY + lHeightOfBlocTva - 5 - 11, 11, "Total Montant TVA");
        String lTotalStr = CDNUtile.formatMontant(lTotalMontantTva, 2);
        mPDFWriter.addTextFT(getXToCenterText(lTotalStr, leftMargin + getTextWidth("Total Montant TVA", 11), mW / 2, 11), currentY + lHeightOfBlocTva - 5 - 11, 11, lTotalStr);
        // Saut de ligne avant le tableau suivant
        currentY += lHeightOfBlocTva;
        currentY += 25;


        // Tableau des depenses
        int lHauteurTitreDEPENSE = 50;
        // The 50 points reserved here cover the title bar and the two-line column headers, so they
        // are kept together on one page.
        goToNextPageIfNecessary(lHauteurTitreDEPENSE);
        // TITRE 2 ----------------------
        addTitleBar("Détail des dépenses", currentY);
        currentY += 25;
        mPDFWriter.setNonstrokeColor(0.0);
        setBold(true);
        addCenteredText("A rembourser", 295, 385, currentY + 10, 10);
        setBold(false);
        addCenteredText("(en € TTC)", 295, 385, currentY + 22, 10); // Line 2
        setBold(true);
        addCenteredText("Montant TVA", 385, 455, currentY + 10, 10);
        setBold(false);
        addCenteredText("(en €)", 385, 455, currentY + 22, 10); // Line 2
        setBold(true);
        addCenteredText("A ma charge", 455, mW - leftMargin, currentY + 10, 10);
        setBold(false);
        addCenteredText("(en € TTC)", 455, mW - leftMargin, currentY + 22, 10); // Line 2
        // Premiere ligne
        currentY += 25; // Ligne sous les en-tetes
        mPDFWriter.addLineFT(leftMargin - 10, currentY, mW - leftMargin + 10, currentY);

        // x where the category title and every detail line of an expense start; the detail text is
        // wrapped to 155 points from this x.
        int lOffsetLeftMarginColumnThree = 140;
        int lRightPoint = mW - leftMargin + 10;
        currentY += 15; // Prochaine ligne apres le titre
        int lHeightRow = 12;
        // Counts only expenses that have an image link. Because the same expenses are appended to
        // linkimages in the same order, the Nth label here matches caption N on the receipt pages.
        int lNumRemb = 0;
        ArrayList linkimages = new ArrayList();
        for (int i = 0; i < listeDepenses.size(); i++) {
            // Nombre de ligne par depense
            int lNombreLigne = 2;
            if (listeDepenses.get(i).getCategorie() != null && listeDepenses.get(i).getCategorie().getTransportDepart() != null) {
                lNombreLigne += 3;
            }
            if (listeDepenses.get(i).getLienImage() != null) {
                lNombreLigne += 1;
            }
            if (listeDepenses.get(i).getCategorie() != null && listeDepenses.get(i).getCategorie().getKilometrage() != null) {
                lNombreLigne += 1;
            }
            if (listeDepenses.get(i).getCategorie() != null && listeDepenses.get(i).getCategorie().getKilometrageIndemnites() != null) {
                lNombreLigne += 1;
            }
            if (listeDepenses.get(i).getClient() != null) {
                lNombreLigne += 1;
            }
            if (listeDepenses.get(i).getProjet() != null) {
                lNombreLigne += 1;
            }
            if (listeDepenses.get(i).getTvaList() != null && listeDepenses.get(i).getTvaList().size() > 0) {
                lNombreLigne += 1;
            }
            // A third VAT rate adds a second rate line, matching the split into lTaux and lTaux2
            // made further down.
            if (listeDepenses.get(i).getTvaList() != null && listeDepenses.get(i).getTvaList().size() > 2) {
                lNombreLigne += 1;
            }
            // Cherche nb de ligne necessaire pour le commentaire
            if (listeDepenses.get(i).getCommentaire() != null) {
                // Dry run of the comment wrapping done further down. It uses the same width rules
                // (155 points, with the first line shortened by the width of the "Commentaires : "
                // label) but only counts the lines.
                List<String> words = Arrays.asList(listeDepenses.get(i).getCommentaire()
                        .split("\\s+"));
                String lPhrase = "";
                int oldnbLigne = 0;
                for (int k = 0; k < words.size(); k++) {
                    String lMotTestee = lPhrase + words.get(k);
                    if (oldnbLigne == 0
                            && getTextWidth(lMotTestee, 9) >= (155 - getTextWidth("Commentaires : ", 9))) {
                        lPhrase = words.get(k);
                        oldnbLigne += 1;
                    } else if (getTextWidth(lMotTestee, 9) < 155) {
                        if (k == words.size() - 1 && lPhrase != "") {
                            oldnbLigne += 1;
                            lPhrase = "";
                        } else {
                            lPhrase += " " + words.get(k);
                        }
                    } else {
                        lPhrase = words.get(k);
                        oldnbLigne += 1;
                    }
                }
                if (!lPhrase.equals("") && oldnbLigne > 0) {
                    oldnbLigne += 1;
                }
                lNombreLigne += oldnbLigne;
            }
            // Calcul de la hauteur du tableau
            int lHurheurcadreColonneTrois = lHeightRow * lNombreLigne + 3;
            goToNextPageIfNecessary( lHurheurcadreColonneTrois);
            if (listeDepenses.get(i).getDateDepense() != null) {
                // The date is centred in the first column, from the left margin to x 140.
                addCenteredText((String) DateFormat.format("dd/MM/yyyy", listeDepenses.get(i).getDateDepense()),
                        leftMargin, 140, currentY, 10);
            }
            setBold(true);
            if (listeDepenses.get(i).getCategorie() != null) {
                mPDFWriter.addTextFT(lOffsetLeftMarginColumnThree, currentY, 10, listeDepenses.get(i).getCategorie().getTitre());
            }
            setBold(false);
            // A zero amount is shown as a dash instead of 0,00; the same rule applies to the VAT
            // and own-charge columns.
            if (listeDepenses.get(i).getRembourse() != 0) {
                addCenteredText(CDNUtile.formatMontant(listeDepenses.get(i).getRembourse(), 2), 295, 385,
                        currentY, 10);
            } else addCenteredText("-", 295, 385, currentY, 10);
            String lTaux = "";
            String lTaux2 = "";
            double lSommeTaux = 0;
            // Rates 0 and 1 go to the first line and rates 2 and up to the second, with "; "
            // written before the second item of each line. For example, rates 20, 10, 5.5 and 2.1
            // give "20 % ; 10 % " and "5,5 % ; 2,1 % ". Every rate's VAT amount is summed for the
            // column total.
            if (listeDepenses.get(i).getTvaList() != null && listeDepenses.get(i).getTvaList().size() > 0) {
                for (int k = 0; k < listeDepenses.get(i).getTvaList().size(); k++) {
                    if (k == 1) {
                        lTaux += "; ";
                    }
                    if (k == 3) {
                        lTaux2 += "; ";
                    }
                    if (k < 2) {
                        lTaux += listeDepenses.get(i).getTvaList().get(k).taux.replace('.', ',') + " % ";
                    } else {
                        lTaux2 += listeDepenses.get(i).getTvaList().get(k).taux.replace('.', ',') + " % ";
                    }
                    lSommeTaux += FonctionsNote.getDoubleValue(listeDepenses.get(i).getTvaList().get(k).montantTva);
                }
                addCenteredText(CDNUtile.formatMontant(lSommeTaux, 2), 385, 455, currentY, 10);
            } else addCenteredText("-", 385, 455, currentY, 10);
            if (listeDepenses.get(i).getCharge() != 0) {
                addCenteredText(CDNUtile.formatMontant(listeDepenses.get(i).getCharge(), 2), 455, mW - leftMargin,
                        currentY, 10);
            } else addCenteredText("-", 455, mW - leftMargin, currentY, 10);

            // Index of the detail line being written below the main row. Each optional section
            // below increments it before drawing, so sections stack in the order they appear in
            // the code.
            int lNbLigne = 0;
            if (listeDepenses.get(i).getTvaList() != null && listeDepenses.get(i).getTvaList().size() > 0) {
                // Ecriture TAUX
                lNbLigne++;
                // Each detail line has an oblique label followed by a regular value, and the value
                // starts right after the measured width of the label.
                setBold(false, true);
                mPDFWriter.addTextFT(lOffsetLeftMarginColumnThree, currentY + lHeightRow, 9, "Taux TVA : ");
                setBold(false, false);
                mPDFWriter.addTextFT(getTextWidth("Taux TVA : ", 9) + lOffsetLeftMarginColumnThree, currentY + lHeightRow, 9, lTaux);
                if (!lTaux2.equals("")) {
                    lNbLigne++;
                    // The second rate line has no label and starts directly at the column's x.
                    mPDFWriter.addTextFT(lOffsetLeftMarginColumnThree, currentY + lNbLigne * lHeightRow, 9, lTaux2);
                }
            }
            if (listeDepenses.get(i).getCategorie() != null && listeDepenses.get(i).getCategorie().getTransportDepart() != null) {
                // Retour a la ligne
                lNbLigne += 1;
                // Ecriture Depart ARRIVEE ALLER RETOUR
                setBold(false, true);
                mPDFWriter.addTextFT(lOffsetLeftMarginColumnThree, currentY + lNbLigne * lHeightRow, 9, "Départ : ");
                setBold(false, false);
                mPDFWriter.addTextFT(getTextWidth("Départ : ", 9) + lOffsetLeftMarginColumnThree, currentY + lNbLigne * lHeightRow, 9, listeDepenses.get(i).getCategorie().getTransportDepart());
                if (listeDepenses.get(i).getCategorie().getTransportArrivee() != null) {
                    // Retour a la ligne
                    lNbLigne += 1;
                    //Ecriture Arrivee
                    setBold(false, true);
                    mPDFWriter.addTextFT(lOffsetLeftMarginColumnThree, currentY + lNbLigne * lHeightRow, 9, "Arrivée : ");
                    setBold(false, false);
                    mPDFWriter.addTextFT(getTextWidth("Arrivée : ", 9) + lOffsetLeftMarginColumnThree, currentY + lNbLigne * lHeightRow, 9, listeDepenses.get(i).getCategorie().getTransportArrivee());
                }
                // When a departure is present, a round-trip line is always written, showing "Oui"
                // or "Non".
                if (listeDepenses.get(i).getCategorie().isAllerRetour() == true) {
                    // Retour a la ligne
                    lNbLigne += 1;
                    //Ecriture Aller Retour
                    setBold(false, true);
                    mPDFWriter.addTextFT(lOffsetLeftMarginColumnThree, currentY + lNbLigne * lHeightRow, 9, "Aller/Retour : ");
                    setBold(false, false);
                    mPDFWriter.addTextFT(getTextWidth("Aller/Retour : ", 9) + lOffsetLeftMarginColumnThree, currentY + lNbLigne * lHeightRow, 9, "Oui");
                } else {
                    // Retour a la ligne
                    lNbLigne += 1;
                    //Ecriture Aller Retour
                    setBold(false, true);
                    mPDFWriter.addTextFT(lOffsetLeftMarginColumnThree, currentY + lNbLigne * lHeightRow, 9, "Aller/Retour : ");
                    setBold(false, false);
                    mPDFWriter.addTextFT(getTextWidth("Aller/Retour : ", 9) + lOffsetLeftMarginColumnThree, currentY + lNbLigne * lHeightRow, 9, "Non");
                }
            }
            if (listeDepenses.get(i).getCategorie() != null && listeDepenses.get(i).getCategorie().getKilometrage() != null) {
                // Retour a la ligne
                lNbLigne += 1;
                // Ecriture KILOMETRES
                setBold(false, true);
                mPDFWriter.addTextFT(lOffsetLeftMarginColumnThree, currentY + lNbLigne * lHeightRow, 9, "Kilomètres : ");
                setBold(false, false);
                mPDFWriter.addTextFT(getTextWidth("Kilomètres : ", 9) + lOffsetLeftMarginColumnThree, currentY + lNbLigne * lHeightRow, 9, listeDepenses.get(i).getCategorie().getKilometrage() + " km");

            }
            if (listeDepenses.get(i).getCategorie() != null && listeDepenses.get(i).getCategorie().getKilometrageIndemnites() != null) {
                // Retour a la ligne
                lNbLigne += 1;
                // Ecriture Indemnités kilométriques
                setBold(false, true);
                mPDFWriter.addTextFT(lOffsetLeftMarginColumnThree, currentY + lNbLigne * lHeightRow, 9, "Indemnités kilométrique  : ");
                setBold(false, false);
                mPDFWriter.addTextFT(getTextWidth("Indemnités kilométrique  : ", 9) + lOffsetLeftMarginColumnThree, currentY + lNbLigne * lHeightRow, 9, listeDepenses.get(i).getCategorie().getKilometrageIndemnites().replace('.', ',') + " €/km");
            }
            if (listeDepenses.get(i).getClient() != null) {
                // Retour a la ligne
                lNbLigne += 1;
                // Ecriture Client
                setBold(false, true);
                mPDFWriter.addTextFT(lOffsetLeftMarginColumnThree, currentY + lNbLigne * lHeightRow, 9, "Client  : ");
                setBold(false, false);
                mPDFWriter.addTextFT(getTextWidth("Client  : ", 9) + lOffsetLeftMarginColumnThree, currentY + lNbLigne * lHeightRow, 9, listeDepenses.get(i).getClient());
            }
            if (listeDepenses.get(i).getProjet() != null) {
                // Retour a la ligne
                lNbLigne += 1;
                // Ecriture Projet
                setBold(false, true);
                mPDFWriter.addTextFT(lOffsetLeftMarginColumnThree, currentY + lNbLigne * lHeightRow, 9, "Projet  : ");
                setBold(false, false);
                mPDFWriter.addTextFT(getTextWidth("Projet  : ", 9) + lOffsetLeftMarginColumnThree, currentY + lNbLigne * lHeightRow, 9, listeDepenses.get(i).getProjet());
            }
            // Commentaire
            if (listeDepenses.get(i).getCommentaire() != null) {
                // Retour a la ligne
                lNbLigne += 1;
                // Ecriture Commentaire
                setBold(false, true);
                mPDFWriter.addTextFT(lOffsetLeftMarginColumnThree, currentY + lNbLigne * lHeightRow, 9, "Commentaires : ");
                setBold(false, false);
                // The comment is split on runs of whitespace. Words accumulate in lPhrase until
                // adding the next word would pass the width limit; the accumulated text is then
                // written and the word starts a new line. The first line follows the label, so its
                // limit is 155 minus the label width, and later lines start at the column x with
                // the full 155 points.
                List<String> words = Arrays.asList(listeDepenses.get(i).getCommentaire()
                        .split("\\s+"));
                String lPhrase = "";
                // Nb de ligne pour le commentaire
                int oldnbLigne = 0;
                for (int k = 0; k < words.size(); k++) {
                    String lMotTestee = lPhrase + words.get(k);
                    // This branch only fires while no line has been written yet, that is, when the
                    // first line is full.
                    if (oldnbLigne == 0
                            && getTextWidth(lMotTestee, 9) >= (155 - getTextWidth("Commentaires : ", 9))) {
                        // on passe a la ligne une fois le texte >= colonne
                        mPDFWriter.addTextFT(getTextWidth("Commentaires : ", 9) + lOffsetLeftMarginColumnThree,
                                currentY + lNbLigne * lHeightRow, 9, lPhrase);
                        lPhrase = words.get(k);
                        oldnbLigne += 1;
                    } else if (getTextWidth(lMotTestee, 9) < 155) {
                        // Au dernier mot, on ecrit la phrase complete
                        if (k == words.size() - 1 && lPhrase != "") {
                            mPDFWriter.addTextFT(lOffsetLeftMarginColumnThree, currentY + (lNbLigne + 1) * lHeightRow, 9,
                                    lPhrase + " " + words.get(k));
                            oldnbLigne += 1;
                            lNbLigne += 1;
                            lPhrase = "";
                        } else {
                            lPhrase += " " + words.get(k);
                        }
                    } else {
                        // on passe a la ligne si la phrase depasse la largeur de la colonne
                        mPDFWriter.addTextFT(lOffsetLeftMarginColumnThree, currentY + (lNbLigne + 1) * lHeightRow, 9,
                                lPhrase);
                        lPhrase = words.get(k);
                        oldnbLigne += 1;
                        lNbLigne += 1;
                    }
                }
                // Writes any text left after the loop. If no line was ever broken, it goes next to
                // the label; otherwise it goes on a new line below.
                if (!lPhrase.equals("")) {
                    if (oldnbLigne == 0) {
                        mPDFWriter.addTextFT(getTextWidth("Commentaires : ", 9) + lOffsetLeftMarginColumnThree,
                                currentY + lNbLigne * lHeightRow, 9, lPhrase);
                    } else {
                        mPDFWriter.addTextFT(lOffsetLeftMarginColumnThree, currentY + (lNbLigne + 1) * lHeightRow, 9,
                                lPhrase);
                        lNbLigne += 1;
                    }
                }
            }
            // Justificatifs
            if (listeDepenses.get(i).getLienImage() != null) {
                lNumRemb++;
                // Retour a la ligne
                lNbLigne += 1;
                // Ecriture Justificatif
                setBold(false, true);
                mPDFWriter.addTextFT(lOffsetLeftMarginColumnThree, currentY + lNbLigne * lHeightRow, 9, "Justificatif : ");
                setBold(false, false);
                mPDFWriter.addTextFT(getTextWidth("Justificatif : ", 9) + lOffsetLeftMarginColumnThree, currentY + lNbLigne * lHeightRow, 9,
                        lTitre2 + "_justificatif_" + lNumRemb);
                // Only the link is stored here; the thumbnail is read and drawn later, on the
                // receipt pages.
                linkimages.add(listeDepenses.get(i).getLienImage());
            }
            // Separateur entre les depenses
            lNbLigne += 1;
            // A short grey bar separates consecutive expenses within the detail column; the last
            // expense closes the table with a full-width line instead.
            if (i < listeDepenses.size() - 1) {
                mPDFWriter.setNonstrokeColor(0.7);
                mPDFWriter.addRectangleFT(lOffsetLeftMarginColumnThree, currentY + lNbLigne * lHeightRow, 155, 2, false,
                        true);
                mPDFWriter.setNonstrokeColor(0.0);
            } else {
                // Dessin de la derniere barre du tableau
                mPDFWriter.addLineFT(leftMargin - 10, currentY + lNbLigne * lHeightRow, lRightPoint,
                        currentY + lNbLigne * lHeightRow);
            }
            currentY = currentY + lHurheurcadreColonneTrois;
        }
        // Ajout d'images.
        // Creation nouvelle page
        mPDFWriter.newPage();
        currentY = paddingV;

        addTitleBar("Les justificatifs (" + linkimages.size() + ")", currentY);
        currentY += 40;
        mPDFWriter.setNonstrokeColor(0.0);
        for (int j = 0; j < linkimages.size(); j++) {
            int lMargin = leftMargin;
            // Nouvelle page si la place manque pour le justificatif
            goToNextPageIfNecessary( 120 + 192);

            // Two receipts per row: even indices at the left margin and odd ones 232 points
            // further right, which leaves a 12-point gap after the 220-point frame.
            if (j % 2 != 0) {
                lMargin = leftMargin + 232;
            }
            setBold(true);
            mPDFWriter.addTextFT(lMargin, currentY, 10, lTitre2 + "_justificatif_" + (j + 1));
            // Dessin du carre autour de l'image en gris
            mPDFWriter.setStrokeColor(0.7);
            mPDFWriter.setStrokeWidth(2.0);
            mPDFWriter.addRectangleFT(lMargin, currentY + 12, 220, 300, true,
                    false);
            // The thumbnail file is decrypted into image bytes and decoded into a Bitmap. If the
            // file is missing, the frame stays empty; if decryption or decoding throws, the
            // exception is logged, the frame stays empty and the loop continues with the next
            // receipt.
            File file = ConfigFrais.getCheminPiecesJointsMiniature(pContext,
                        (String) linkimages.get(j));
                if (file.exists()) {
                    try {
                        byte[] data = (byte[]) importer.decryptData(file);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        // The frame spans currentY + 12 to currentY + 312. The image, 216 by 296
                        // points, is given the x 2 points inside the frame's left edge and the y 2
                        // points above its bottom edge.
                        mPDFWriter.addImageFT(lMargin + 2, currentY + 12 + 298, 216,
                                296, bitmap);
                    } catch (Exception e) {
                        TeldatecLog.w(e);
                    }
                }
            // Deux justificatifs par ligne : on descend apres le second
            if (j % 2 != 0) {
                // The cursor drops only after the right-hand receipt: 336 points, which is the
                // 312-point block plus spacing.
                currentY = currentY + 333 + 3;
            }
        }
        // The output charset matches the WinAnsiEncoding declared for every font, so accented
        // French labels such as "Prénom" are written as single cp-1252 bytes.
        mPDFWriter.writeThePdf(pathFile, "cp-1252");
    }

    /**
     * Draws a 16-point grey bar across the content width with white bold text on its 14-point
     * baseline. The font and fill colour remain changed afterwards, so callers reset them before
     * drawing normal text.
     */
    private void addTitleBar(String titre, int y) {
        // Rectangle gris sous le titre
        mPDFWriter.setNonstrokeColor(0.7);
        mPDFWriter.addRectangleFT(leftMargin, y, mW - 2 * leftMargin, 16, false, true);
        mPDFWriter.setFont("Type1", "Helvetica-Bold", "WinAnsiEncoding");
        mPDFWriter.setNonstrokeColor(1.0);
        mPDFWriter.addTextFT(leftMargin + 2, y + 14, 12, titre);
    }
    private void addCenteredText(String text, int startX, int endX, int y, int size) {
        mPDFWriter.addTextFT(getXToCenterText(text, startX, endX, size), y, size, text);
    }

    /**
     * Integer centring: for text 100 points wide between x 295 and 385, the result is (90 - 100) /
     * 2 + 295 = 290. Text wider than the span therefore starts left of startX.
     */
    private int getXToCenterText(String text, int startX, int endX, float size) {
        return ((endX - startX) - getTextWidth(text, size)) / 2 + startX;
    }

    /**
     * Width is measured with the regular Helvetica font file bundled with the plugin, whatever
     * face the writer is currently using, and is truncated to an int. The typeface is looked up
     * again on every call, while the Paint itself is kept.
     */
    private int getTextWidth(String textAlign, float textSize) {
        if (paint == null) {
            paint = new Paint();
        }
        paint.setTypeface(FontManager.TYPEFACE.getTypeface(BasePlugin.getPluginContext().getApplication(), "fonts/HELVETICALTSTD-ROMAN.OTF"));
        paint.setTextSize(textSize);
        return (int) paint.measureText(textAlign);
    }

    /**
     * After a break the cursor returns to the top margin and the font is reset to regular
     * Helvetica. The fill colour is not reset, so it carries over to the new page.
     */
    private void goToNextPageIfNecessary(int pSpaceNeeded) {
        if (!isThereLeft(pSpaceNeeded)) {
            mPDFWriter.newPage();
            mPDFWriter.setFont("Type1", "Helvetica-Bold", "WinAnsiEncoding");
            setBold(false);
            currentY = paddingV;
        }
    }

    /**
     * True only if at least paddingV points would remain below the block. For example, at currentY
     * 700 a 80-point block leaves 842 - 780 = 62, which is not more than 67, so a new page is
     * started.
     */
    private boolean isThereLeft(int pSpaceNeeded) {
        return mH - (currentY + pSpaceNeeded) > paddingV;
    }

    /**
     * Creates the file if needed and writes the string encoded with the named charset. If creating
     * or writing throws, the method returns without reporting anything.
     */
    private void outputToFile(String fileName, String pPdfContent,
                              String encoding) {

        File newTxtFile = new File(fileName);

        try {
            newTxtFile.createNewFile();

            try {
                FileOutputStream fileOutputStream = new FileOutputStream(
                        newTxtFile);
                byte[] bytes = pPdfContent.getBytes(encoding);
                fileOutputStream.write(bytes);
                fileOutputStream.flush();
                fileOutputStream.close();

            } catch (FileNotFoundException e) {
            }
        } catch (IOException e) {
        }
    }
}
