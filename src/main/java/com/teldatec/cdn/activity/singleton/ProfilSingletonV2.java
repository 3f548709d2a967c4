/*
 * Keeps one process-wide, serializable profile of the connected user, the user's advisor, agency
 * and CEP contact. getInstance loads it lazily from the persisted file, converting an older
 * ProfilSingleton object when found, and save writes the cached instance back. setData fills
 * fields from key/value pairs, grouped by a parse type. Most public getters ignore what setData
 * stored: each one re-reads its value from the current-profile preferences through a blocking
 * plugin command and caches the result in the field. clearAgenceIfNecessary wipes the agency group
 * when the bank or agency id has changed since the last agency write, or when that write is more
 * than a month old.
 */
package com.teldatec.cdn.activity.singleton;

import android.text.TextUtils;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.frais.ImportExportData;
import com.teldatec.cdn.activity.statiq.Utile;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginocitofeatures.TeldatecFeaturesPlugin;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import rx.Observable;
import rx.functions.Func3;

/**
 * Instance state is written by setData, by the preference-backed getters and by clear, and this
 * class never synchronizes it, so callers share one mutable object.
 */
public class ProfilSingletonV2 implements Serializable {
    /**
     * The parse types pick which field group setData writes and which group clear resets; any
     * other value does nothing in both methods.
     */
    public static final int PARSE_CONSEILLER = 1;
    static final int PARSE_AGENCE = 2;
    static final int PARSE_CEP = 3;
    /**
     * These keys serve two purposes: they are the key names in the preference lookups and the case
     * labels of the PARSE_CONSEILLER switch in setData.
     */
    private static final String PROFILE_CIVILITY = "civilite";
    private static final String PROFILE_FIRST_NAME = "prenom";
    private static final String PROFILE_LAST_NAME = "nom";
    private static final String PROFILE_RAISON_SOCIALE = "raisonSociale";
    private static final String PROFILE_BANK = "banque";
    private static final String PROFILE_HAS_INFORMATIONS = "hasInformations";
    private static final String PROFILE_AGENCY = "agence";
    private static final String PROFILE_MARCHE = "marche";
    private static final String PROFILE_CLUB_NORD_PLUS = "clubNordPlus";
    private static final String PROFILE_RSA_NUMBER = "numRsa";
    private static final String PROFILE_ADVISOR_FIRST_NAME = "conseillerPrenom";
    private static final String PROFILE_ADVISOR_LAST_NAME = "conseillerNom";
    private static final String PROFILE_ADVISOR_PHONE = "conseillerTelephone";
    private static final String PROFILE_ADVISOR_EMAIL = "conseillerEmail";
    private static final String PROFILE_CLIENT_CEM = "clientCem";
    /**
     * Java serialization rejects a stored object whose UID differs from the class's, so changing
     * this breaks reading profile files that were already written.
     */
    private static final long serialVersionUID = -1538626069071163139L;
    /**
     * Null until the first getInstance call, which fills it from load(). save() always writes this
     * object.
     */
    private static ProfilSingletonV2 _instance;
    /**
     * These are instance fields, but they are final with constant initializers, so Java treats
     * them as constants and allows them as switch case labels in setData. Both connection keys
     * feed the single lastConnnection field.
     */
    private final String LAST_CONNECTION = "derniereConnexion";
    private final String LAST_CONNECTION_BIS = "previousConnectionTime";
    /**
     * Agency keys: setData uses them as PARSE_AGENCE case labels, and the agency getters use them
     * as preference key names.
     */
    private final String NODE_AGENCE_NAME = "NAME";
    private final String NODE_AGENCE_ADDRESS_1 = "ADDRESS1";
    private final String NODE_AGENCE_ADDRESS_2 = "ADDRESS2";
    private final String NODE_AGENCE_ZIP = "ZIP";
    private final String NODE_AGENCE_CITY_NAME = "CITY_NAME";
    private final String NODE_AGENCE_COUNTRY_ID = "COUNTRY_ID";
    private final String NODE_AGENCE_REGION_ID = "REGION_ID";
    private final String NODE_AGENCE_CITY_ID = "CITY_ID";
    private final String NODE_AGENCE_TELEPHONE = "TEL";
    private final String NODE_AGENCE_FAX = "FAX";
    private final String NODE_AGENCE_MAIL = "MAIL";
    private final String NODE_AGENCE_WEB = "WEB";
    private final String NODE_AGENCE_BRAND = "BRAND";
    private final String NODE_AGENCE_MO_1 = "MO1";
    private final String NODE_AGENCE_TU_1 = "TU1";
    private final String NODE_AGENCE_WE_1 = "WE1";
    private final String NODE_AGENCE_TH_1 = "TH1";
    private final String NODE_AGENCE_FR_1 = "FR1";
    private final String NODE_AGENCE_SA_1 = "SA1";
    private final String NODE_AGENCE_SU_1 = "SU1";
    private final String NODE_AGENCE_MO_2 = "MO2";
    private final String NODE_AGENCE_TU_2 = "TU2";
    private final String NODE_AGENCE_WE_2 = "WE2";
    private final String NODE_AGENCE_TH_2 = "TH2";
    private final String NODE_AGENCE_FR_2 = "FR2";
    private final String NODE_AGENCE_SA_2 = "SA2";
    private final String NODE_AGENCE_SU_2 = "SU2";
    private final String NODE_AGENCE_LATITUDE = "LAT";
    private final String NODE_AGENCE_LONGITUDE = "LON";
    /**
     * Every string field starts as "" rather than null, and clear puts it back to "". The
     * preference getters can still replace a field with whatever the command returns.
     */
    private String civilite = "";
    private String firstName = "";
    private String lastName = "";
    private String raisonSociale = "";
    protected String bankId = "";
    private String agencyId = "";
    private String marche = "";
    private String clubNordPlus = "";
    private String rsaNumber = "";
    private String advisorFirstName = "";
    private String advisorLastName = "";
    private String advisorPhone = "";
    private String advisorEmail = "";
    private String lastConnnection = "";
    private String nodeAgenceName = "";
    private String nodeAgenceAddress1 = "";
    private String nodeAgenceAddress2 = "";
    private String nodeAgenceZip = "";
    private String nodeAgenceCityName = "";
    private String nodeAgenceCountryID = "";
    private String nodeAgenceRegionID = "";
    private String nodeAgenceCityID = "";
    private String nodeAgenceTelephone = "";
    private String nodeAgenceFax = "";
    private String nodeAgenceMail = "";
    private String nodeAgenceWeb = "";
    private String nodeAgenceBrand = "";
    private String nodeAgenceMonday1 = "";
    private String nodeAgenceTuesday1 = "";
    private String nodeAgenceWednesday1 = "";
    private String nodeAgenceThursday1 = "";
    private String nodeAgenceFriday1 = "";
    private String nodeAgenceSaturday1 = "";
    private String nodeAgenceSunday1 = "";
    private String nodeAgenceMonday2 = "";
    private String nodeAgenceTuesday2 = "";
    private String nodeAgenceWednesday2 = "";
    private String nodeAgenceThursday2 = "";
    private String nodeAgenceFriday2 = "";
    private String nodeAgenceSaturday2 = "";
    private String nodeAgenceSunday2 = "";
    private String nodeAgenceLatitude = "";
    private String nodeAgenceLongitude = "";
    /**
     * Written only by setData under the clientCem key. clear does not reset it.
     */
    private String profilCem = "";
    private String cepPrenom = "";
    private String cepNom = "";
    private String cepTel = "";
    private String cepEmail = "";
    /**
     * Stays true until getHasCep reads a non-empty preference or setHasCep changes it. A
     * conseiller clear sets it back to true.
     */
    private boolean hasCep = true;
    /**
     * True until setData stores any conseiller value or the V1 migration runs. A conseiller clear
     * sets it back to true.
     */
    private boolean isConseillerEmpty = true;
    boolean isAgenceEmpty = true;
    /**
     * Null until the first non-empty PARSE_AGENCE setData call. agenceIsTooOld counts null as too
     * old.
     */
    private Date lastUpdateAgence;
    /**
     * These hold the bankId and agencyId values from the last agency write. clearAgenceIfNecessary
     * compares them with the current ids to spot a change of agency.
     */
    private String lastKnownConseillerBanque = "";
    private String lastKnownConseillerAgence = "";

    public ProfilSingletonV2() {
    }

    /**
     * Builds a cutoff of now minus one calendar month and reports whether the last agency write
     * falls before it. Example: at 15 March the cutoff is 15 February, so a write on 10 February
     * gives true and one on 20 February gives false. Calendar.getTime never returns null, so the
     * null test only matters for lastUpdateAgence, and an agency never written counts as too old.
     */
    private boolean agenceIsTooOld() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -1);
        Date dateToTest = calendar.getTime();
        if (lastUpdateAgence != null && dateToTest != null) {
            // Logs the result at error level on every call before returning the same comparison.
            TeldatecLog.e("agenceIsTooOld", dateToTest.after(lastUpdateAgence) + "");
            return dateToTest.after(lastUpdateAgence);
        }
        return true;
    }

    /**
     * Copies the user and advisor values of a V1 profile into a fresh V2 object. The agency, CEP
     * and lastUpdateAgence fields keep their defaults, so the next clearAgenceIfNecessary call
     * clears the agency group.
     */
    private static ProfilSingletonV2 copyProfilSingletonV1toV2(
            final ProfilSingleton oldProfile) {
        ProfilSingletonV2 newProfile = new ProfilSingletonV2();
        // The profile is marked as non-empty whether or not the copied V1 values hold any text.
        newProfile.isConseillerEmpty = false;

        newProfile.setCivilite(oldProfile.getConseillerCivilite());
        newProfile.setFirstName(oldProfile.getConseillerPrenom());
        newProfile.setLastName(oldProfile.getConseillerNom());
        newProfile.setRaisonSociale(oldProfile.getConseillerRaisonSociale());
        newProfile.setBankId(oldProfile.getConseillerBanque());
        newProfile.setAgencyId(oldProfile.getConseillerAgence());
        newProfile.setMarche(oldProfile.getConseillerMarche());
        newProfile.setClubNordPlus(oldProfile.getConseillerClubNorplus());
        newProfile.setRsaNumber(oldProfile.getConseillerNumRsa());
        newProfile.setAdvisorFirstName(oldProfile.getConseillerConseillerPrenom());
        newProfile.setAdvisorLastName(oldProfile.getConseillerConseillerNom());
        newProfile.setAdvisorPhone(oldProfile.getConseillerConseillerTelephone());
        newProfile.setAdvisorEmail(oldProfile.getConseillerConseillerMail());
        newProfile.setLastConnnection(oldProfile.getConseillerDerniereConnexion());

        return newProfile;
    }

    /**
     * Private helper that reads the agency id from preferences and caches it. getIdAgence uses it.
     */
    private String getAgencyId() {
        ActionResult currentProfilePreference = getDataFromPrefs(PROFILE_AGENCY);
        agencyId = currentProfilePreference.getData().getString(PROFILE_AGENCY);
        return agencyId;
    }

    /**
     * Reads the club flag from preferences for isNorplusClient. Only the exact string "1" later
     * counts as a member.
     */
    private String getClubNorplus() {
        ActionResult currentProfilePreference = getDataFromPrefs(PROFILE_CLUB_NORD_PLUS);
        clubNordPlus = currentProfilePreference.getData().getString(PROFILE_CLUB_NORD_PLUS);
        return clubNordPlus;
    }

    /**
     * Builds the same preference command as getDataFromPrefs but returns the Observable without
     * waiting. This lets isIndividualAccount start three lookups and combine them with zip.
     */
    private static Observable<ActionResult> getCurrentProfileUserPreference(String keyPreference) {
        CommandRequest commandRequest = new CommandRequest(
                TeldatecFeaturesPlugin.getConsumedCommand("CurrentProfilePreferencesGetCommand"));
        commandRequest.getParameters().putString("key", keyPreference);
        return BasePlugin.getPluginContext().runCommand(commandRequest);
    }

    /**
     * Runs the current-profile preferences command for one key and blocks the calling thread until
     * the first ActionResult arrives. With RxJava 1, first() throws if the Observable completes
     * without emitting. Every preference-backed getter goes through here, so each getter call
     * costs one command round trip.
     */
    private static ActionResult getDataFromPrefs(String parameter) {
        CommandRequest commandRequest = new CommandRequest(
                TeldatecFeaturesPlugin.getConsumedCommand("CurrentProfilePreferencesGetCommand"));
        commandRequest.getParameters().putString("key", parameter);
        return BasePlugin.getPluginContext().runCommand(commandRequest).toBlocking().first();
    }

    /**
     * Lazy initialization: load() runs only while _instance is null, and later calls return the
     * cached object.
     */
    public static ProfilSingletonV2 getInstance() {
        if (_instance == null) {
            _instance = load();
        }
        return _instance;
    }

    /**
     * Returns true only when three conditions hold: the stored raison sociale is empty, the
     * clubMenuItemExtendedName configuration is non-empty, and at least one of first name or last
     * name is non-empty. Example: raison sociale "", first name "Marie", last name "" and a
     * configured menu name give true. Any non-empty raison sociale gives false.
     */
    private static boolean isIndividualAccount() {

        Observable<ActionResult> raisonSocialeObservable = getCurrentProfileUserPreference(PROFILE_RAISON_SOCIALE);
        Observable<ActionResult> firstNameObservable = getCurrentProfileUserPreference(PROFILE_FIRST_NAME);
        Observable<ActionResult> lastNameObservable = getCurrentProfileUserPreference(PROFILE_LAST_NAME);

        // zip waits for one emission from each of the three lookups and passes them together to
        // the combining function.
        Observable<Boolean> observable = Observable.zip(
                raisonSocialeObservable,
                firstNameObservable,
                lastNameObservable,
                new Func3<ActionResult, ActionResult, ActionResult, Boolean>() {
                    @Override
                    public Boolean call(ActionResult raisonSocialeActionResult, ActionResult firstNameActionResult, ActionResult lastNameActionResult) {
                        String raisonSociale = raisonSocialeActionResult.getData().getString(
                                PROFILE_RAISON_SOCIALE);
                        String firstName = firstNameActionResult.getData().getString(
                                PROFILE_FIRST_NAME);
                        String lastName = lastNameActionResult.getData().getString(
                                PROFILE_LAST_NAME);

                        // This configuration value gates the whole check: when it is empty, the
                        // result is false whatever the names are.
                        String clubMenuItemExtendedName = TeldatecFeaturesPlugin.getConfiguration(
                                "clubMenuItemExtendedName");
                        if (TextUtils.isEmpty(raisonSociale)
                                && !TextUtils.isEmpty(clubMenuItemExtendedName)
                                && (!TextUtils.isEmpty(firstName) || !TextUtils.isEmpty(lastName))) {
                            return true;
                        }
                        return false;
                    }
                }
        );

        // Blocks until the combined Boolean is available, in the same way as getDataFromPrefs.
        return observable.toBlocking().first();
    }

    /**
     * Reads whatever object ImportExportData returns for the profile file key. A V2 object is used
     * as is, a V1 ProfilSingleton is converted, and null or any other type gives a default
     * instance with every field empty.
     */
    public static ProfilSingletonV2 load() {
        Object object = new ImportExportData(BasePlugin.getPluginContext().getApplication())
                .importDataSerialisable("FILE_PROFILE_SINGLETON");
        if (object instanceof ProfilSingletonV2) {
            return (ProfilSingletonV2) object;
        } else if (object instanceof ProfilSingleton) {
            return copyProfilSingletonV1toV2((ProfilSingleton) object);
        } else {
            return new ProfilSingletonV2();
        }
    }

    /**
     * Goes through getInstance, so when nothing is cached yet it first loads the stored profile
     * and then writes it back under the same file key that load reads.
     */
    public static void save() {
        new ImportExportData(BasePlugin.getPluginContext().getApplication())
                .exportDataSerialisable(getInstance(), "FILE_PROFILE_SINGLETON");
    }

    /**
     * The private setters below are used only by the V1 migration. They copy values as given,
     * without the case changes or phone formatting that setData applies.
     */
    private void setAdvisorEmail(String advisorEmail) {
        this.advisorEmail = advisorEmail;
    }

    private void setAdvisorFirstName(String advisorFirstName) {
        this.advisorFirstName = advisorFirstName;
    }

    private void setAdvisorLastName(String advisorLastName) {
        this.advisorLastName = advisorLastName;
    }

    private void setAdvisorPhone(String advisorPhone) {
        this.advisorPhone = advisorPhone;
    }

    private void setAgencyId(String agencyId) {
        this.agencyId = agencyId;
    }

    private void setCivilite(String civilite) {
        this.civilite = civilite;
    }

    private void setClubNordPlus(String clubNordPlus) {
        this.clubNordPlus = clubNordPlus;
    }

    private void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    private void setLastConnnection(String lastConnection) {
        this.lastConnnection = lastConnection;
    }

    private void setLastName(String lastName) {
        this.lastName = lastName;
    }

    private void setMarche(String marche) {
        this.marche = marche;
    }

    private void setRaisonSociale(String raisonSociale) {
        this.raisonSociale = raisonSociale;
    }

    private void setRsaNumber(String rsaNumber) {
        this.rsaNumber = rsaNumber;
    }

    /**
     * Resets one field group chosen by parseType. The conseiller group also resets hasCep and the
     * empty flag; the agency group resets the agency empty flag. The agency branch leaves
     * lastUpdateAgence and the bank/agency snapshot untouched, and the CEP branch logs nothing and
     * leaves hasCep alone.
     */
    public void clear(int parseType) {
        if (parseType == PARSE_CONSEILLER) {
            TeldatecLog.e("CLEAR", "CLEAR CONSEILLER");
            civilite = "";
            firstName = "";
            lastName = "";
            raisonSociale = "";
            bankId = "";
            agencyId = "";
            marche = "";
            clubNordPlus = "";
            rsaNumber = "";
            advisorFirstName = "";
            advisorLastName = "";
            advisorPhone = "";
            advisorEmail = "";
            lastConnnection = "";
            isConseillerEmpty = true;
            hasCep = true;

        } else if (parseType == PARSE_AGENCE) {
            TeldatecLog.e("CLEAR", "CLEAR AGENCE");
            nodeAgenceName = "";
            nodeAgenceAddress1 = "";
            nodeAgenceAddress2 = "";
            nodeAgenceZip = "";
            nodeAgenceCityName = "";
            nodeAgenceCountryID = "";
            nodeAgenceRegionID = "";
            nodeAgenceCityID = "";
            nodeAgenceTelephone = "";
            nodeAgenceFax = "";
            nodeAgenceMail = "";
            nodeAgenceWeb = "";
            nodeAgenceBrand = "";
            nodeAgenceMonday1 = "";
            nodeAgenceTuesday1 = "";
            nodeAgenceWednesday1 = "";
            nodeAgenceThursday1 = "";
            nodeAgenceFriday1 = "";
            nodeAgenceSaturday1 = "";
            nodeAgenceSunday1 = "";
            nodeAgenceMonday2 = "";
            nodeAgenceTuesday2 = "";
            nodeAgenceWednesday2 = "";
            nodeAgenceThursday2 = "";
            nodeAgenceFriday2 = "";
            nodeAgenceSaturday2 = "";
            nodeAgenceSunday2 = "";
            nodeAgenceLatitude = "";
            nodeAgenceLongitude = "";
            isAgenceEmpty = true;
        } else if (parseType == PARSE_CEP) {
            cepPrenom = "";
            cepNom = "";
            cepTel = "";
            cepEmail = "";
        }
    }

    /**
     * Keeps the agency fields only when the current bankId and agencyId both equal the snapshot
     * taken at the last agency write and that write is less than a month old; otherwise it clears
     * the agency group. The comparison uses the cached fields, so it sees whatever setData or the
     * last getter calls stored there. Example: snapshot bank "A", agency "1"; after bankId becomes
     * "B" the next call clears the agency group.
     */
    public void clearAgenceIfNecessary() {
        if (lastKnownConseillerBanque != null
                && lastKnownConseillerBanque.equals(bankId)
                && lastKnownConseillerAgence != null
                && lastKnownConseillerAgence.equals(agencyId)
                && !agenceIsTooOld()) {
            return;
        }

        clear(PARSE_AGENCE);
    }

    /**
     * Like the getters that follow, this reads the value from preferences on every call,
     * overwrites the cached field and returns the read value. Any value set earlier through
     * setData is replaced by the preference value.
     */
    public String getAdvisorEmail() {
        ActionResult currentProfilePreference = getDataFromPrefs(PROFILE_ADVISOR_EMAIL);
        advisorEmail = currentProfilePreference.getData().getString(PROFILE_ADVISOR_EMAIL);
        return advisorEmail;
    }

    public String getAdvisorFirstName() {
        ActionResult currentProfilePreference = getDataFromPrefs(PROFILE_ADVISOR_FIRST_NAME);
        advisorFirstName = currentProfilePreference.getData()
                .getString(PROFILE_ADVISOR_FIRST_NAME);
        return advisorFirstName;
    }

    public String getAdvisorLastName() {
        ActionResult currentProfilePreference = getDataFromPrefs(PROFILE_ADVISOR_LAST_NAME);
        advisorLastName = currentProfilePreference.getData().getString(PROFILE_ADVISOR_LAST_NAME);
        return advisorLastName;
    }

    public String getAdvisorPhone() {
        ActionResult currentProfilePreference = getDataFromPrefs(PROFILE_ADVISOR_PHONE);
        advisorPhone = currentProfilePreference.getData().getString(PROFILE_ADVISOR_PHONE);
        // The phone is formatted after reading, and the formatted text is what gets cached and
        // returned.
        advisorPhone = Utile.getFormattedPhone(advisorPhone, false);
        return advisorPhone;
    }

    /**
     * The agency getters read the same key names that setData uses for agency nodes, but from the
     * preference store rather than from the stored fields.
     */
    public String getAgenceAddress1() {
        ActionResult currentProfilePreference = getDataFromPrefs(NODE_AGENCE_ADDRESS_1);
        nodeAgenceAddress1 = currentProfilePreference.getData().getString(NODE_AGENCE_ADDRESS_1);
        return nodeAgenceAddress1;
    }

    public String getAgenceAddress2() {
        ActionResult currentProfilePreference = getDataFromPrefs(NODE_AGENCE_ADDRESS_2);
        nodeAgenceAddress2 = currentProfilePreference.getData().getString(NODE_AGENCE_ADDRESS_2);
        return nodeAgenceAddress2;
    }

    public String getAgenceCityName() {
        ActionResult currentProfilePreference = getDataFromPrefs(NODE_AGENCE_CITY_NAME);
        nodeAgenceCityName = currentProfilePreference.getData().getString(NODE_AGENCE_CITY_NAME);
        return nodeAgenceCityName;
    }

    public String getAgenceFriday1() {
        ActionResult currentProfilePreference = getDataFromPrefs(NODE_AGENCE_FR_1);
        nodeAgenceFriday1 = currentProfilePreference.getData().getString(NODE_AGENCE_FR_1);
        return nodeAgenceFriday1;
    }

    public String getAgenceMonday1() {
        ActionResult currentProfilePreference = getDataFromPrefs(NODE_AGENCE_MO_1);
        nodeAgenceMonday1 = currentProfilePreference.getData().getString(NODE_AGENCE_MO_1);
        return nodeAgenceMonday1;
    }

    public String getAgenceName() {
        ActionResult currentProfilePreference = getDataFromPrefs(NODE_AGENCE_NAME);
        nodeAgenceName = currentProfilePreference.getData().getString(NODE_AGENCE_NAME);
        return nodeAgenceName;
    }

    public String getAgenceSaturday1() {
        ActionResult currentProfilePreference = getDataFromPrefs(NODE_AGENCE_SA_1);
        nodeAgenceSaturday1 = currentProfilePreference.getData().getString(NODE_AGENCE_SA_1);
        return nodeAgenceSaturday1;
    }

    public String getAgenceSunday1() {
        ActionResult currentProfilePreference = getDataFromPrefs(NODE_AGENCE_SU_1);
        nodeAgenceSunday1 = currentProfilePreference.getData().getString(NODE_AGENCE_SU_1);
        return nodeAgenceSunday1;
    }

    public String getAgenceTelephone() {
        ActionResult currentProfilePreference = getDataFromPrefs(NODE_AGENCE_TELEPHONE);
        // Unlike the agency branch of setData, this returns the telephone as read, without passing
        // it through Utile.getFormattedPhone.
        nodeAgenceTelephone = currentProfilePreference.getData().getString(NODE_AGENCE_TELEPHONE);
        return nodeAgenceTelephone;
    }

    public String getAgenceThursday1() {
        ActionResult currentProfilePreference = getDataFromPrefs(NODE_AGENCE_TH_1);
        nodeAgenceThursday1 = currentProfilePreference.getData().getString(NODE_AGENCE_TH_1);
        return nodeAgenceThursday1;
    }

    public String getAgenceTuesday1() {
        ActionResult currentProfilePreference = getDataFromPrefs(NODE_AGENCE_TU_1);
        nodeAgenceTuesday1 = currentProfilePreference.getData().getString(NODE_AGENCE_TU_1);
        return nodeAgenceTuesday1;
    }

    public String getAgenceWednesday1() {
        ActionResult currentProfilePreference = getDataFromPrefs(NODE_AGENCE_WE_1);
        nodeAgenceWednesday1 = currentProfilePreference.getData().getString(NODE_AGENCE_WE_1);
        return nodeAgenceWednesday1;
    }

    public String getAgenceZip() {
        ActionResult currentProfilePreference = getDataFromPrefs(NODE_AGENCE_ZIP);
        nodeAgenceZip = currentProfilePreference.getData().getString(NODE_AGENCE_ZIP);
        return nodeAgenceZip;
    }

    public String getBankId() {
        ActionResult currentProfilePreference = getDataFromPrefs(PROFILE_BANK);
        bankId = currentProfilePreference.getData().getString(PROFILE_BANK);
        return bankId;
    }

    /**
     * The CEP getters use literal preference keys. An empty value or the literal text "null"
     * becomes "", and any other value has all double quotes removed. Example: the stored text
     * "\"Dupont\"" comes back as Dupont.
     */
    public String getCepEmail() {
        ActionResult currentProfilePreference = getDataFromPrefs("cepEmail");
        cepEmail = currentProfilePreference.getData().getString("cepEmail");
        if (TextUtils.isEmpty(cepEmail) || cepEmail.equals("null")) {
            cepEmail = "";
        } else {
            cepEmail = cepEmail.replaceAll("\"", "");
        }
        return cepEmail;
    }

    public String getCepNom() {
        ActionResult currentProfilePreference = getDataFromPrefs("cepNom");
        cepNom = currentProfilePreference.getData().getString("cepNom");
        if (TextUtils.isEmpty(cepNom) || cepNom.equals("null")) {
            cepNom = "";
        } else {
            cepNom = cepNom.replaceAll("\"", "");
        }
        return cepNom;
    }

    public String getCepPrenom() {
        ActionResult currentProfilePreference = getDataFromPrefs("cepPrenom");
        cepPrenom = currentProfilePreference.getData().getString("cepPrenom");
        if (TextUtils.isEmpty(cepPrenom) || cepPrenom.equals("null")) {
            cepPrenom = "";
        } else {
            cepPrenom = cepPrenom.replaceAll("\"", "");
        }
        return cepPrenom;
    }

    /**
     * Double quotes are removed before formatting, so the phone formatter never receives the
     * quoted form. Note that the preference key here is cepTelephone, not cepTel.
     */
    public String getCepTel() {
        ActionResult currentProfilePreference = getDataFromPrefs("cepTelephone");
        cepTel = currentProfilePreference.getData().getString("cepTelephone");
        if (TextUtils.isEmpty(cepTel) || cepTel.equals("null")) {
            cepTel = "";
        } else {
            cepTel = cepTel.replaceAll("\"", "");
            cepTel = Utile.getFormattedPhone(cepTel, false);
        }
        return cepTel;
    }

    public String getFirstName() {
        ActionResult currentProfilePreference = getDataFromPrefs(PROFILE_FIRST_NAME);
        firstName = currentProfilePreference.getData().getString(PROFILE_FIRST_NAME);
        return firstName;
    }

    /**
     * An empty preference leaves the cached flag unchanged. Otherwise quotes are stripped and
     * Boolean.valueOf gives true only for "true" in any case. Example: "\"TRUE\"" gives true,
     * while "1" or "yes" give false.
     */
    public boolean getHasCep() {
        ActionResult currentProfilePreference = getDataFromPrefs("hasCep");
        String data = currentProfilePreference.getData().getString("hasCep");
        if (!TextUtils.isEmpty(data)) {
            hasCep = Boolean.valueOf(data.replaceAll("\"", ""));
        }
        return hasCep;
    }

    /**
     * Builds the id from the bank id followed by the agency id without its first character.
     * Example: bank "12345" and agency "01234" give "123451234", and a one-character agency id
     * adds nothing. If either part is empty the result is "". Both reads also refresh the cached
     * bankId and agencyId that clearAgenceIfNecessary compares.
     */
    String getIdAgence() {
        String sBankId = getBankId();
        String sAgencyId = getAgencyId();
        if (TextUtils.isEmpty(sBankId) || TextUtils.isEmpty(sAgencyId)) {
            return "";
        }
        return sBankId + sAgencyId.substring(1);
    }

    /**
     * Unlike getHasCep, quotes are not stripped here, so a stored value of "\"true\"" parses as
     * false. An empty preference keeps the cached flag.
     */
    public boolean getIsAgenceEmpty() {
        ActionResult currentProfilePreference = getDataFromPrefs("AGENCY_EMPTY");
        String data = currentProfilePreference.getData().getString("AGENCY_EMPTY");
        if (!TextUtils.isEmpty(data)) {
            isAgenceEmpty = Boolean.valueOf(data);
        }
        return isAgenceEmpty;
    }

    /**
     * This getter does not consult preferences. It returns what setData or the V1 migration last
     * stored, or "" after a clear.
     */
    public String getLastConnection() {
        return lastConnnection;
    }

    public String getLastName() {
        ActionResult currentProfilePreference = getDataFromPrefs(PROFILE_LAST_NAME);
        lastName = currentProfilePreference.getData().getString(PROFILE_LAST_NAME);
        return lastName;
    }

    public String getRaisonSociale() {
        ActionResult currentProfilePreference = getDataFromPrefs(PROFILE_RAISON_SOCIALE);
        raisonSociale = currentProfilePreference.getData().getString(PROFILE_RAISON_SOCIALE);
        return raisonSociale;
    }

    public String getRsaNumber() {
        ActionResult currentProfilePreference = getDataFromPrefs(PROFILE_RSA_NUMBER);
        rsaNumber = currentProfilePreference.getData().getString(PROFILE_RSA_NUMBER);
        return rsaNumber;
    }

    /**
     * Each branch test calls the getters again, so the raison sociale may be read from preferences
     * twice. A non-empty raison sociale means a professional client. Otherwise any non-empty first
     * or last name means an individual client, and all empty means unknown. Example: raison
     * sociale "", first name "", last name "MARTIN" gives CLIENT_PARTICULIER.
     */
    public StatusClient getStatusClient() {
        if (!"".equals(getRaisonSociale())) {
            return StatusClient.CLIENT_PRO;
        } else if ("".equals(getRaisonSociale())
                && ("".equals(getFirstName()) != true || "".equals(getLastName()) != true)) {
            return StatusClient.CLIENT_PARTICULIER;
        }
        return StatusClient.CLIENT_INCONNU;
    }

    /**
     * The preference stores the opposite flag (hasInformations), so the value is stripped of
     * quotes and inverted: "true" gives false. An empty preference keeps the cached flag.
     */
    public boolean isConseillerEmpty() {
        ActionResult currentProfilePreference = getDataFromPrefs(PROFILE_HAS_INFORMATIONS);
        String data = currentProfilePreference.getData().getString(PROFILE_HAS_INFORMATIONS);
        if (!TextUtils.isEmpty(data)) {
            isConseillerEmpty = !Boolean.valueOf(data.replaceAll("\"", ""));
        }
        return isConseillerEmpty;
    }

    /**
     * Returns false whatever the profile holds.
     */
    public boolean getHasConnectedOnce() {
        return false;
    }

    /**
     * Checks isIndividualAccount first and returns false at once when it fails, which skips the
     * two preference reads below. Otherwise the user qualifies if the club flag is exactly "1" or
     * the RSA number is non-empty and differs, ignoring case, from the seven-zero literal.
     * Example: club "0" and RSA "1234567" give true.
     */
    public boolean isNorplusClient() {
        boolean clubNorplusActivated = isIndividualAccount();
        if (!clubNorplusActivated) {
            return false;
        }

        String clubNorPlus = getClubNorplus();
        boolean userClubNordPlus = !TextUtils.isEmpty(clubNorPlus) && clubNorPlus.equals(
                "1");

        String rsaNumber = getRsaNumber();
        boolean userIsCardHolder = !TextUtils.isEmpty(rsaNumber) && !"0000000".equalsIgnoreCase(
                rsaNumber);

        return userClubNordPlus || userIsCardHolder;
    }

    /**
     * The setters below store values as given, with no "null" filtering or formatting, and a later
     * getter call replaces them with the preference value.
     */
    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public void setCepEmail(String cepEmail) {
        this.cepEmail = cepEmail;
    }

    public void setCepNom(String cepNom) {
        this.cepNom = cepNom;
    }

    public void setCepPrenom(String cepPrenom) {
        this.cepPrenom = cepPrenom;
    }

    public void setCepTel(String cepTel) {
        this.cepTel = cepTel;
    }

    /**
     * Sends the pair through both parse types. The conseiller keys and agency keys are distinct,
     * so at most one branch stores a field. However, the agency branch always refreshes
     * lastUpdateAgence and the bank/agency snapshot, even for a conseiller key, whenever the value
     * is non-empty.
     */
    public void setData(String key, String raisonSociale) {
        setData(PARSE_CONSEILLER, key, raisonSociale);
        setData(PARSE_AGENCE, key, raisonSociale);
    }

    /**
     * Agency-only entry point: unlike the two-argument setData, it never touches conseiller
     * fields.
     */
    void setDataAgence(String key, String data) {
        setData(PARSE_AGENCE, key, data);
    }

    /**
     * Takes a boxed Boolean and unboxes it into the primitive field, so a null argument throws
     * NullPointerException.
     */
    public void setHasCep(Boolean hasCepBool) {
        hasCep = hasCepBool;
    }

    /**
     * Logs every call first, including empty ones, and then ignores values that are empty or the
     * literal text "null". The parameter raisonSociale carries the value for whatever key is
     * given. An unknown key stores nothing; in the conseiller group it also leaves the empty flag
     * as it was.
     */
    public void setData(int parseType, String key, String raisonSociale) {
        MainActivity.addToLogs("parser : " + key + " // " + raisonSociale);
        TeldatecLog.d("parser", key + " // " + raisonSociale);
        if (TextUtils.isEmpty(raisonSociale) || raisonSociale.equals("null")) {
            return;
        }

        switch (parseType) {
            case PARSE_CONSEILLER:
                switch (key) {
                    case PROFILE_CIVILITY:
                        civilite = raisonSociale;
                        isConseillerEmpty = false;
                        break;
                    case PROFILE_FIRST_NAME:
                        // The early return guarantees at least one character, so substring(0, 1)
                        // is safe. Example: "jEAN" becomes "Jean" and "a" becomes "A".
                        firstName = raisonSociale.substring(0, 1).toUpperCase()
                                + raisonSociale.substring(1, raisonSociale.length()).toLowerCase();
                        isConseillerEmpty = false;
                        break;
                    case PROFILE_LAST_NAME:
                        // Last names are stored fully upper-cased, for example "martin" becomes
                        // "MARTIN".
                        lastName = raisonSociale.toUpperCase();
                        isConseillerEmpty = false;
                        break;
                    case PROFILE_RAISON_SOCIALE:
                        this.raisonSociale = raisonSociale;
                        isConseillerEmpty = false;
                        break;
                    case PROFILE_BANK:
                        bankId = raisonSociale;
                        isConseillerEmpty = false;
                        break;
                    case PROFILE_AGENCY:
                        agencyId = raisonSociale;
                        isConseillerEmpty = false;
                        break;
                    case PROFILE_MARCHE:
                        marche = raisonSociale;
                        isConseillerEmpty = false;
                        break;
                    case PROFILE_CLUB_NORD_PLUS:
                        clubNordPlus = raisonSociale;
                        isConseillerEmpty = false;
                        break;
                    case PROFILE_RSA_NUMBER:
                        rsaNumber = raisonSociale;
                        isConseillerEmpty = false;
                        break;
                    case PROFILE_ADVISOR_FIRST_NAME:
                        advisorFirstName = raisonSociale.substring(0, 1).toUpperCase()
                                + raisonSociale.substring(1, raisonSociale.length()).toLowerCase();
                        isConseillerEmpty = false;
                        break;
                    case PROFILE_ADVISOR_LAST_NAME:
                        advisorLastName = raisonSociale.toUpperCase();
                        isConseillerEmpty = false;
                        break;
                    case PROFILE_ADVISOR_PHONE:
                        // Advisor phones are formatted when stored, matching what getAdvisorPhone
                        // returns.
                        advisorPhone = Utile.getFormattedPhone(raisonSociale, false);
                        isConseillerEmpty = false;
                        break;
                    case PROFILE_ADVISOR_EMAIL:
                        advisorEmail = raisonSociale;
                        isConseillerEmpty = false;
                        break;
                    case PROFILE_CLIENT_CEM:
                        profilCem = raisonSociale;
                        isConseillerEmpty = false;
                        break;
                    // Both connection keys fall through to the same assignment, so whichever
                    // arrives last wins.
                    case LAST_CONNECTION:
                    case LAST_CONNECTION_BIS: {
                        lastConnnection = raisonSociale;
                        isConseillerEmpty = false;
                        break;
                    }
                    // Any non-empty value, including the text "false", marks the conseiller data
                    // as present.
                    case PROFILE_HAS_INFORMATIONS: {
                        isConseillerEmpty = false;
                        // the value is also stored as the civility
                        civilite = raisonSociale;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            case PARSE_AGENCE:

                // This snapshot and timestamp are taken before the key is matched, so every
                // non-empty agency call, even one with an unknown key, resets the one-month age
                // and pins the bank and agency ids that clearAgenceIfNecessary compares against.
                lastKnownConseillerAgence = agencyId;
                lastKnownConseillerBanque = bankId;
                lastUpdateAgence = Calendar.getInstance().getTime();

                switch (key) {
                    case NODE_AGENCE_NAME:
                        nodeAgenceName = raisonSociale;
                        isAgenceEmpty = false;
                        break;
                    case NODE_AGENCE_ADDRESS_1:
                        nodeAgenceAddress1 = raisonSociale;
                        isAgenceEmpty = false;
                        break;
                    case NODE_AGENCE_ADDRESS_2:
                        nodeAgenceAddress2 = raisonSociale;
                        isAgenceEmpty = false;
                        break;
                    case NODE_AGENCE_ZIP:
                        nodeAgenceZip = raisonSociale;
                        isAgenceEmpty = false;
                        break;
                    case NODE_AGENCE_CITY_NAME:
                        nodeAgenceCityName = raisonSociale;
                        isAgenceEmpty = false;
                        break;
                    case NODE_AGENCE_COUNTRY_ID:
                        nodeAgenceCountryID = raisonSociale;
                        isAgenceEmpty = false;
                        break;
                    case NODE_AGENCE_REGION_ID:
                        nodeAgenceRegionID = raisonSociale;
                        isAgenceEmpty = false;
                        break;
                    case NODE_AGENCE_CITY_ID:
                        nodeAgenceCityID = raisonSociale;
                        isAgenceEmpty = false;
                        break;
                    case NODE_AGENCE_TELEPHONE:
                        // The agency telephone is formatted here, whereas getAgenceTelephone
                        // returns the preference value unformatted.
                        nodeAgenceTelephone = Utile.getFormattedPhone(raisonSociale, false);
                        isAgenceEmpty = false;
                        break;
                    case NODE_AGENCE_FAX:
                        nodeAgenceFax = raisonSociale;
                        isAgenceEmpty = false;
                        break;
                    case NODE_AGENCE_MAIL:
                        nodeAgenceMail = raisonSociale;
                        isAgenceEmpty = false;
                        break;
                    case NODE_AGENCE_WEB:
                        nodeAgenceWeb = raisonSociale;
                        isAgenceEmpty = false;
                        break;
                    case NODE_AGENCE_BRAND:
                        nodeAgenceBrand = raisonSociale;
                        isAgenceEmpty = false;
                        break;
                    case NODE_AGENCE_MO_1:
                        nodeAgenceMonday1 = raisonSociale;
                        isAgenceEmpty = false;
                        break;
                    case NODE_AGENCE_TU_1:
                        nodeAgenceTuesday1 = raisonSociale;
                        isAgenceEmpty = false;
                        break;
                    case NODE_AGENCE_WE_1:
                        nodeAgenceWednesday1 = raisonSociale;
                        isAgenceEmpty = false;
                        break;
                    case NODE_AGENCE_TH_1:
                        nodeAgenceThursday1 = raisonSociale;
                        isAgenceEmpty = false;
                        break;
                    case NODE_AGENCE_FR_1:
                        nodeAgenceFriday1 = raisonSociale;
                        isAgenceEmpty = false;
                        break;
                    case NODE_AGENCE_SA_1:
                        nodeAgenceSaturday1 = raisonSociale;
                        isAgenceEmpty = false;
                        break;
                    case NODE_AGENCE_SU_1:
                        nodeAgenceSunday1 = raisonSociale;
                        isAgenceEmpty = false;
                        break;
                    case NODE_AGENCE_MO_2:
                        nodeAgenceMonday2 = raisonSociale;
                        isAgenceEmpty = false;
                        break;
                    case NODE_AGENCE_TU_2:
                        nodeAgenceTuesday2 = raisonSociale;
                        isAgenceEmpty = false;
                        break;
                    case NODE_AGENCE_WE_2:
                        nodeAgenceWednesday2 = raisonSociale;
                        isAgenceEmpty = false;
                        break;
                    case NODE_AGENCE_TH_2:
                        nodeAgenceThursday2 = raisonSociale;
                        isAgenceEmpty = false;
                        break;
                    case NODE_AGENCE_FR_2:
                        nodeAgenceFriday2 = raisonSociale;
                        isAgenceEmpty = false;
                        break;
                    case NODE_AGENCE_SA_2:
                        nodeAgenceSaturday2 = raisonSociale;
                        isAgenceEmpty = false;
                        break;
                    case NODE_AGENCE_SU_2:
                        nodeAgenceSunday2 = raisonSociale;
                        isAgenceEmpty = false;
                        break;
                    // Coordinates are kept as the raw strings received, with no number parsing or
                    // range check.
                    case NODE_AGENCE_LATITUDE: {
                        nodeAgenceLatitude = raisonSociale;
                        isAgenceEmpty = false;
                        break;
                    }
                    case NODE_AGENCE_LONGITUDE: {
                        nodeAgenceLongitude = raisonSociale;
                        isAgenceEmpty = false;
                        break;
                    }
                    default:
                        break;
                }

                break;
            default:
                break;
        }
    }

    /**
     * Result of getStatusClient: professional when a raison sociale exists, individual when only
     * names exist, unknown otherwise.
     */
    public enum StatusClient {
        CLIENT_PRO,
        CLIENT_PARTICULIER,
        CLIENT_INCONNU
    }
}
