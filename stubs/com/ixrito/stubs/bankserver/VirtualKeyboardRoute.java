package com.ixrito.stubs.bankserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Route of the bank web services stand-in: the virtual keyboard of the secret code (the
 * authentication keyboard plug-in, settings pak), one instance for its four paths:
 * <ul>
 * <li>GET gen_crypto.json: a new keyboard, {"donnees":{crypto, nbrows, nbcols, grid}}, where the
 * grid holds one random code per key; the ten digits sit on ten of the keys.</li>
 * <li>GET gen_ui?cryptogramme&amp;modeClavier=0&amp;vk_visuel: the picture of that keyboard (PNG),
 * each key showing its digit; the audio keyboard (modeClavier=2) is not served.</li>
 * <li>POST authent.json (form codsec, cryptocvcs, vk_op=auth, user_id or jeton, top_ident,
 * top_code_etoile): codsec, the codes of the keys typed, must spell the customer's secret code;
 * then the session opens and the answer carries a new jeton when top_ident is 1. A wrong code or
 * customer is refused with 401.</li>
 * <li>POST chgcode.json (form codsec_old, codsec_new, cryptocvcs, vk_op=chcode), signed in: the
 * old code must be the customer's, the new one six digits.</li>
 * </ul>
 * A keyboard serves one sign-in or code change.
 */
public final class VirtualKeyboardRoute implements BankRoute {

    private static final int ROWS = 4;
    private static final int COLUMNS = 4;
    private static final int KEY_SIZE = 64;
    private static final int CODE_LENGTH = 6;

    /**
     * One keyboard: the code of each key (the grid sent to the app) and the digit on each key
     * (-1 on a key without digit).
     */
    private static final class Keyboard {
        final List<Integer> codes = new ArrayList<>();
        final int[] digits = new int[ROWS * COLUMNS];

        /**
         * "412,507" (the codes of the keys typed) gives the digits on those keys; a code that is
         * no key, or a key without digit, gives "?".
         */
        String spell(String codsec) {
            StringBuilder code = new StringBuilder();
            if (codsec != null && !codsec.isEmpty()) {
                for (String key : codsec.split(",")) {
                    int position;
                    try {
                        position = codes.indexOf(Integer.parseInt(key.trim()));
                    } catch (NumberFormatException e) {
                        position = -1;
                    }
                    code.append(position >= 0 && digits[position] >= 0 ? String.valueOf(digits[position]) : "?");
                }
            }
            return code.toString();
        }
    }

    private final BankServer server;
    private final SecureRandom random = new SecureRandom();
    /** Cryptogram to keyboard (cryptograms are random, so every server may share them). */
    private static final Map<String, Keyboard> keyboards = new ConcurrentHashMap<>();
    /** Saved identification token to customer id. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    VirtualKeyboardRoute(BankServer server) {
        this.server = server;
    }

    @Override
    public void answer(BankCall call) throws IOException {
        String path = call.path();
        if (path.endsWith("/gen_crypto.json")) {
            newKeyboard(call);
        } else if (path.endsWith("/gen_ui")) {
            picture(call);
        } else if (path.endsWith("/authent.json")) {
            signIn(call);
        } else if (path.endsWith("/chgcode.json")) {
            changeCode(call);
        } else {
            call.refuse(404, "Unknown keyboard path " + path);
        }
    }

    private void newKeyboard(BankCall call) throws IOException {
        call.requireMethod("GET");
        List<Integer> cells = new ArrayList<>();
        for (int i = 0; i < ROWS * COLUMNS; i++) {
            cells.add(i < 10 ? i : -1);
        }
        Collections.shuffle(cells, random);
        Keyboard keyboard = new Keyboard();
        for (int i = 0; i < cells.size(); i++) {
            keyboard.digits[i] = cells.get(i);
        }
        while (keyboard.codes.size() < ROWS * COLUMNS) {
            int code = 100 + random.nextInt(900);
            if (!keyboard.codes.contains(code)) {
                keyboard.codes.add(code);
            }
        }
        String crypto = UUID.randomUUID().toString().replace("-", "");
        keyboards.put(crypto, keyboard);

        JsonObject data = new JsonObject();
        data.addProperty("crypto", crypto);
        data.addProperty("nbrows", ROWS);
        data.addProperty("nbcols", COLUMNS);
        JsonArray grid = new JsonArray();
        keyboard.codes.forEach(grid::add);
        data.add("grid", grid);
        call.replyJson(answer(data));
    }

    private void picture(BankCall call) throws IOException {
        call.requireMethod("GET");
        Keyboard keyboard = keyboards.get(String.valueOf(call.query().get("cryptogramme")));
        if (keyboard == null) {
            call.refuse(404, "Unknown keyboard");
        }
        int[] digits = keyboard.digits;
        if (!"0".equals(call.query().get("modeClavier"))) {
            call.refuse(404, "Only the picture keyboard (modeClavier=0) is served");
        }
        BufferedImage image = new BufferedImage(COLUMNS * KEY_SIZE, ROWS * KEY_SIZE, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, KEY_SIZE / 2));
        for (int i = 0; i < digits.length; i++) {
            int x = (i % COLUMNS) * KEY_SIZE;
            int y = (i / COLUMNS) * KEY_SIZE;
            graphics.setColor(Color.GRAY);
            graphics.drawRect(x, y, KEY_SIZE - 1, KEY_SIZE - 1);
            if (digits[i] >= 0) {
                graphics.setColor(Color.BLACK);
                graphics.drawString(String.valueOf(digits[i]), x + KEY_SIZE / 3, y + 2 * KEY_SIZE / 3);
            }
        }
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        call.reply(200, "image/png", png.toByteArray());
    }

    private void signIn(BankCall call) throws IOException {
        call.requireMethod("POST");
        Map<String, String> form = call.form();
        if (!"auth".equals(form.get("vk_op"))) {
            call.refuse(400, "vk_op=auth expected");
        }
        String customerId = form.get("user_id");
        if (customerId == null || customerId.isEmpty()) {
            customerId = form.get("jeton") == null ? null : tokens.get(form.get("jeton"));
        }
        JsonObject customer = customerId == null ? null : server.customerData(customerId);
        String typed = usedKeyboard(call, form.get("cryptocvcs")).spell(form.get("codsec"));
        if (customer == null || !typed.equals(customer.get("codeSecret").getAsString())) {
            call.refuse(401, "echec_authent");
        }
        call.openSession(customerId);

        JsonObject data = new JsonObject();
        String token = "";
        if ("1".equals(form.get("top_ident"))) {
            token = UUID.randomUUID().toString();
            tokens.put(token, customerId);
        }
        data.addProperty("jeton", token);
        data.addProperty("code_etoile", customerId.substring(0, 2) + "****" + customerId.substring(customerId.length() - 2));
        data.addProperty("profil_id", customerId);
        data.addProperty("id_stat", Integer.toHexString(customerId.hashCode()));
        JsonObject profile = customer.getAsJsonObject("profil");
        data.addProperty("date_dern_con", profile.get("previousConnectionTime").getAsString());
        data.addProperty("canal_dern_con", "MOB");
        data.addProperty("date_dern_con_canal", profile.get("previousConnectionTime").getAsString());
        call.replyJson(answer(data));
    }

    private void changeCode(BankCall call) throws IOException {
        call.requireMethod("POST");
        JsonObject customer = call.customer();
        Map<String, String> form = call.form();
        if (!"chcode".equals(form.get("vk_op"))) {
            call.refuse(400, "vk_op=chcode expected");
        }
        Keyboard keyboard = usedKeyboard(call, form.get("cryptocvcs"));
        String oldCode = keyboard.spell(form.get("codsec_old"));
        String newCode = keyboard.spell(form.get("codsec_new"));
        synchronized (customer) {
            if (!oldCode.equals(customer.get("codeSecret").getAsString())) {
                call.refuse(403, "Wrong current code");
            }
            if (newCode.length() != CODE_LENGTH) {
                call.refuse(400, "The new code has six digits");
            }
            customer.addProperty("codeSecret", newCode);
        }
        call.replyJson(answer(new JsonObject()));
    }

    /**
     * What the customer sends when typing this code on the keyboard of this cryptogram, reading
     * the digits on its picture: the codes of the keys, e.g. "412,507,133".
     */
    public static String typing(String crypto, String code) {
        Keyboard keyboard = keyboards.get(crypto);
        StringBuilder keys = new StringBuilder();
        for (char digit : code.toCharArray()) {
            for (int i = 0; i < keyboard.digits.length; i++) {
                if (keyboard.digits[i] == digit - '0') {
                    keys.append(keys.length() > 0 ? "," : "").append(keyboard.codes.get(i));
                }
            }
        }
        return keys.toString();
    }

    /**
     * The code that the keys typed (codsec) spell on the keyboard of this cryptogram, which then
     * serves no more.
     */
    static String typedCode(BankCall call, String crypto, String codsec) {
        return usedKeyboard(call, crypto).spell(codsec);
    }

    /**
     * The keyboard of this cryptogram, which then serves no more.
     */
    private static Keyboard usedKeyboard(BankCall call, String crypto) {
        Keyboard keyboard = crypto == null ? null : keyboards.remove(crypto);
        if (keyboard == null) {
            call.refuse(400, "Unknown keyboard");
        }
        return keyboard;
    }

    private static JsonObject answer(JsonObject data) {
        JsonObject commun = new JsonObject();
        commun.addProperty("statut", "OK");
        JsonObject answer = new JsonObject();
        answer.add("commun", commun);
        answer.add("donnees", data);
        return answer;
    }
}
