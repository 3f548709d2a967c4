package com.teldatec.cdn.activity.frais;

import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.frais.bean.Depense;
import com.teldatec.cdn.activity.frais.bean.Note;
import com.ixrito.composer.coreapi.plugin.BasePlugin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps cached lists of depenses and of titres (Note), loaded from the phone's storage on demand;
 * every change is saved first and then reloaded.
 */
public class ManagerDepense {

    private static ManagerDepense _managerDepense;
    private List<Note> listTitres;
    private ImportExportData importExportData;
    private List<Depense> listDepense;

    /**
     * Each call builds a new instance and overwrites the static field, so cached lists are not
     * shared between callers.
     */
    public static ManagerDepense getInstance() {
        _managerDepense = new ManagerDepense();
        return _managerDepense;
    }

    public ManagerDepense() {

    }

    /**
     * Fonction qui réaffecte la liste des depenses stocker dans le telephone
     * à la liste courante de la classe ManagerDepense
     *
     * @return void
     */
    public void actualiseListDepense() {
        this.listDepense = ConfigFrais.getListDepenes(MainActivity.currentContext.getContext());
    }

    /**
     * Cette fonction permet de recupérer la liste des titres sauvegardée
     *
     * @return List<Note>
     */
    public List<Note> actualiseListTitres() {

        if (importExportData == null) {
            importExportData = new ImportExportData(MainActivity.currentContext.getContext());
        }
        Object object = importExportData.importDataSerialisable("FILE_TITRE");
        // An empty list is the fallback when nothing is stored under "FILE_TITRE", so callers
        // never receive null here.
        this.listTitres = new ArrayList<Note>();
        if (object != null) {
            this.listTitres = (List<Note>) object;
        }
        return this.listTitres;
    }

    /**
     * Fonction qui permet de remplacer la depense ayant la même date de création par sa nouvelle version puis la remetre dans la liste principale Depense
     *
     * @param depense : Depense
     * @return void
     */
    public void getChangeDepense(Depense depense) {


        List<Depense> listDepenses = new ArrayList<Depense>();

        List<Depense> listTmp = getListDepense();
        this.listDepense = listTmp;
        if (this.listDepense == null) {
            return;
        }
        for (Depense dep : listDepense) {

            // Depenses are matched by creation date alone, so every entry sharing that date is
            // replaced by the given one.
            if (dep.getDateCreation().compareTo(depense.getDateCreation()) == 0) {
                listDepenses.add(depense);
            } else {
                listDepenses.add(dep);
            }

        }
        // The rebuilt list is saved and then read back, so the cached list reflects what was
        // stored rather than the working copy.
        ConfigFrais.setListDepenses(BasePlugin.getPluginContext().getApplication(), listDepenses);
        actualiseListDepense();

    }

    /**
     * Fonction qui permet de supprimer un depense du list
     *
     * @param depense : Depense
     * @return void
     */
    public void getDeleteDepense(Depense depense) {

        List<Depense> listDepenses = new ArrayList<Depense>();
        List<Depense> listTmp = getListDepense();
        this.listDepense = listTmp;
        if (this.listDepense == null) {
            return;
        }
        for (Depense dep : listDepense) {

            // Every entry whose creation date equals the given one is dropped, and its image is
            // deleted first if it has a non-empty link.
            if (dep.getDateCreation().compareTo(depense.getDateCreation()) == 0) {
                if (dep.getLienImage() != null && dep.getLienImage().length() != 0) {
                    FonctionsNote.deleteImageDepense(dep.getLienImage());
                }
            } else {
                listDepenses.add(dep);
            }

        }
        ConfigFrais.setListDepenses(BasePlugin.getPluginContext().getApplication(), listDepenses);
        actualiseListDepense();

    }

    /**
     * Loads lazily; the result can still be null if storage holds nothing, which is why callers
     * check for null after calling this.
     */
    public List<Depense> getListDepense() {
        if (listDepense == null) {
            listDepense = ConfigFrais.getListDepenes(MainActivity.currentContext.getContext());
        }
        return listDepense;
    }

    /**
     * Cette fonction permet de récuperer la liste des depenses des titres d'un état donné
     *
     * @param etat : Depense.ETAT_DEPENSE
     * @return List<Depense>
     */
    public List<Depense> getListDepenseByEtat(Depense.ETAT_DEPENSE etat) {
        List<Depense> listDepenseByEtat = new ArrayList<Depense>();

        listDepense = getListDepense();
        List<Note> listTitres = getListTitresByEtat(etat);
        for (Note titre : listTitres) {
            List<Depense> listTmp = getListDepenseByTitre(titre.getTitre());
            if (listTmp.size() != 0) {
                listDepenseByEtat.addAll(listTmp);
            }
        }

        return listDepenseByEtat;
    }

    /**
     * Cette fonction permet de récuperer la liste des depenses des titres en cours
     *
     * @return List<Depense>
     */
    public List<Depense> getListDepenseByEtatEnCours() {
        List<Depense> listDepenseByEtat = new ArrayList<Depense>();

        listDepense = getListDepense();
        List<Note> listTitres = getListTitresByEtat(Depense.ETAT_DEPENSE.EN_COURS);
        for (Note titre : listTitres) {
            List<Depense> listTmp = getListDepenseByTitre(titre.getTitre());
            if (listTmp.size() != 0) {
                listDepenseByEtat.addAll(listTmp);
            }
        }

        return listDepenseByEtat;
    }

    /**
     * Cette fonction permet de récuperer la liste des depenses d'un titre donnée
     *
     * @param titre : String
     * @return List<Depense>
     */
    public List<Depense> getListDepenseByTitre(String titre) {
        List<Depense> listDepenses = new ArrayList<Depense>();

        List<Depense> listTmp = getListDepense();
        this.listDepense = listTmp;
        if (this.listDepense == null) {
            return listDepenses;
        }
        for (Depense dep : listDepense) {

            // Titre matching ignores case, so "Repas" and "repas" select the same depenses.
            if (dep != null && dep.getTitre() !=null &&  dep.getTitre().equalsIgnoreCase(titre)) {
                listDepenses.add(dep);
            }

        }

        return listDepenses;
    }

    /**
     * Cette fonction permet de récuperer la liste des depenses d'un titre et d'un état donnés
     *
     * @param titre etat : String, Depense.ETAT_DEPENSE
     * @return List<Depense>
     */
    public List<Depense> getListDepenseByTitreAndEtat(String titre, Depense.ETAT_DEPENSE etat) {
        listDepense = getListDepense();
        if (this.listDepense == null) {
            return new ArrayList<Depense>();
        }
        List<Depense> listFinale = new ArrayList<Depense>();

        List<Depense> listAll = new ArrayList<Depense>();
        listAll.addAll(getListDepenseByTitre(titre));

        for (Depense dep : listAll) {

            // State is compared by identity, which holds for enum constants.
            if (dep != null && dep.getEtat() == etat) {
                listFinale.add(dep);
            }

        }

        return listFinale;
    }

    /**
     * fonction qui modifier les depenses lors du changement du titre
     *
     * @param ancienTitre nouveauTitre : String
     * @return void
     */
    public void getListDepenseChangeTitre(String ancienTitre, String nouveauTitre) {


        List<Depense> listNote = new ArrayList<Depense>();

        List<Depense> listTmp = getListDepense();
        this.listDepense = listTmp;
        if (this.listDepense == null) {
            return;
        }
        for (Depense dep : listDepense) {

            // Matching ignores case; entries are updated in place and every entry is kept, so only
            // the titre changes.
            if (dep != null && dep.getTitre() !=null && dep.getTitre().equalsIgnoreCase(ancienTitre)) {
                dep.setTitre(nouveauTitre);
                listNote.add(dep);
            } else {
                listNote.add(dep);
            }

        }
        ConfigFrais.setListDepenses(BasePlugin.getPluginContext().getApplication(), listNote);
        actualiseListDepense();

    }

    /**
     * Null or empty input yields 0; null entries are skipped.
     */
    public double getListDepenseSommeRembourser(List<Depense> listDepenses) {

        if (listDepenses == null || listDepenses.size() == 0) {
            return 0;
        }
        double somme = 0;

        for (Depense dep : listDepenses) {
            if (dep != null) {
                // An entry with a charge above zero adds its rembourse amount; otherwise it adds
                // its total. Example: charge 5, rembourse 20, total 30 gives 20; charge 0 with
                // total 30 gives 30.
                somme += dep.getCharge() > 0 ? dep.getRembourse() :  dep.getTotal() ;
            }
        }

        return somme;
    }

    /**
     * Null or empty input yields 0; null entries are skipped.
     */
    public double getListDepenseSommeTotal(List<Depense> listDepenses) {

        double somme = 0;
        if (listDepenses == null || listDepenses.size() == 0) {
            return somme;
        }

        for (Depense dep : listDepenses) {
            if (dep != null) {
                somme += dep.getTotal();
            }
        }

        return somme;
    }

    /**
     * Cette fonction permet de récuperer la liste des titres
     *
     * @return List<Note>
     */
    public List<Note> getListTitre() {

        if (listTitres == null) {
            actualiseListTitres();
        }
        return this.listTitres;
    }

    /**
     * Fonction qui permet de modifier lr type de la depense lies au titre
     *
     * @param titre typeDepense  : String, Depense.ETAT_DEPENSE
     * @return void
     */
    public void getListTitreChangeEtatDepense(String titre, Depense.ETAT_DEPENSE typeDepense) {

        if (titre == null) {
            return;
        }
        ArrayList<Note> listTitresFinal = new ArrayList<Note>();
        actualiseListTitres();

        // Reloaded just before the loop, so changes are applied to the stored titres and not to a
        // stale cache.
        for (Note note : listTitres) {

            if (titre.equalsIgnoreCase(note.getTitre())) {
                note.setTypeDepense(typeDepense);
            }

            listTitresFinal.add(note);
        }

        if (importExportData == null) {
            importExportData = new ImportExportData(MainActivity.currentContext.getContext());
        }
        importExportData.exportDataSerialisable(listTitresFinal, "FILE_TITRE");
        actualiseListTitres();


    }

    /**
     * Fonction qui permet de renommer un titre dans la liste puis dans les depenses liées
     *
     * @param old_titre new_titre : String
     * @return void
     */
    public void getListTitreChangeTitre(String old_titre, String new_titre) {

        if (listTitres == null) {
            actualiseListTitres();
        }
        ArrayList<Note> listTitresFinal = new ArrayList<Note>();

        // Uses the cache as is if it is already loaded; a Note with a null titre would throw here.
        for (Note note : listTitres) {

            if (note.getTitre().equalsIgnoreCase(old_titre)) {
                note.setTitre(new_titre);
            }

            listTitresFinal.add(note);
        }

        if (importExportData == null) {
            importExportData = new ImportExportData(MainActivity.currentContext.getContext());
        }
        // Titres are saved before the depenses are renamed, so the link by titre only matches
        // again once both steps have run.
        importExportData.exportDataSerialisable(listTitresFinal, "FILE_TITRE");
        actualiseListTitres();
        getListDepenseChangeTitre(old_titre, new_titre);

    }

    /**
     * Fonction qui permet de supprimer les titres sans depense liée
     *
     * @return void
     */
    public void getListTitreDeleteTitreNonAssosierAUneDep() {

        actualiseListTitres();

        ArrayList<Note> listAll = new ArrayList<Note>();
        for (Note note : listTitres) {

            // A titre is kept only if at least one depense still uses it, matched ignoring case.
            if (getListDepenseByTitre(note.getTitre()).size() != 0) {
                listAll.add(note);
            }

        }

        if (importExportData == null) {
            importExportData = new ImportExportData(MainActivity.currentContext.getContext());
        }
        importExportData.exportDataSerialisable(listAll, "FILE_TITRE");
        actualiseListTitres();

    }

    /**
     * Ajouter un nouveau titre dans la liste
     *
     * @param titre etat : String, Depense.ETAT_DEPENSE
     * @return void
     */
    public void getListTitresAddTitre(String titre, Depense.ETAT_DEPENSE etat) {

        listTitres = actualiseListTitres();

        // No duplicate is added; a new titre goes to the head of the list, so it appears first.
        if (!FonctionsNote.isTitreExisteByList(listTitres, titre)) {
            Note note = new Note();
            note.setTitre(titre);
            note.setTypeDepense(etat);
            listTitres.add(0, note);
        }

        if (importExportData == null) {
            importExportData = new ImportExportData(MainActivity.currentContext.getContext());
        }
        // The list read from storage is written back, which requires it to be Serializable.
        importExportData.exportDataSerialisable((Serializable) listTitres, "FILE_TITRE");
        actualiseListDepense();
        actualiseListTitres();

    }

    /**
     * Cette fonction permet de récuperer la liste des titres d'un état donné ayant des depenses de cet état
     *
     * @param etat : Depense.ETAT_DEPENSE
     * @return List<Note>
     */
    public List<Note> getListTitresByEtat(Depense.ETAT_DEPENSE etat) {
        if (listTitres == null) {
            actualiseListTitres();
        }
        List<Note> listTmp = new ArrayList<Note>();
        for (Note tit : listTitres) {

            // A titre needs both its own state equal to etat and at least one depense in that same
            // state.
            if (tit.getTypeDepense() == etat && getListDepenseByTitreAndEtat(tit.getTitre(), etat).size() != 0) {
                listTmp.add(tit);
            }
        }

        return listTmp;
    }

    /**
     * Cette fonction permet de supprimer un titre de la liste des titres
     *
     * @param titre : String
     * @return void
     */
    public void getListTitresDeleteByTitre(String titre) {

        ArrayList<Note> listTitresFinal = new ArrayList<Note>();
        actualiseListTitres();

        for (Note note : listTitres) {

            // Every titre equal to the given one, ignoring case, is removed; depenses that use it
            // are left unchanged.
            if (!note.getTitre().equalsIgnoreCase(titre)) {
                listTitresFinal.add(note);
            }

        }

        if (importExportData == null) {
            importExportData = new ImportExportData(MainActivity.currentContext.getContext());
        }
        importExportData.exportDataSerialisable(listTitresFinal, "FILE_TITRE");
        actualiseListDepense();
        actualiseListTitres();
    }

}
