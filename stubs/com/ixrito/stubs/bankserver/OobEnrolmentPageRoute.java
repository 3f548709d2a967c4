package com.ixrito.stubs.bankserver;

import java.io.IOException;

/**
 * Route of the bank web services stand-in: GET of the out-of-band enrolment page that the app's
 * V-P@ss entry opens on a device not yet enrolled (OOBHomeCommand): a plain form (the device's name,
 * the activation token and code that the bank sent) whose script enrols the device through the
 * app's web view bridge (callNative): it starts the enrolment, names the device, gives the token
 * then the code, finalises, and shows whether the device is now enrolled; once enrolled, it opens the
 * menu item of its address's itemIdRetour (core/selectMainMenuItem) when there is one. Each step's
 * success calls the next one; a failure shows the message.
 */
final class OobEnrolmentPageRoute implements BankRoute {

    /** Each step runs once a try: the start of the enrolment answers twice. */
    private static final String SCRIPT = "var done = {};"
            + "function run(method, parameters, next) { if (done[method]) return; done[method] = true;"
            + " callNative(method, JSON.stringify({nativeActionType: 'commandRequest', parameters: parameters,"
            + " successCallbackFunction: next, failureCallbackFunction: 'failed'})); }"
            + "function field(id) { return document.getElementById(id).value; }"
            + "function show(text) { document.getElementById('message').textContent = text; }"
            + "function enrol() { done = {}; run('oob/initEnrolment', {}, 'started'); }"
            + "function started() { run('oob/setTerminalName', {terminalName: field('terminalName')}, 'named'); }"
            + "function named() { run('oob/setActivationToken', {activationToken: field('activationToken')}, 'tokenSet'); }"
            + "function tokenSet() { run('oob/setActivationCode', {activationCode: field('activationCode')}, 'activated'); }"
            + "function activated() { run('oob/finalizeEnrolment', {}, 'finalized'); }"
            + "function finalized() { run('oob/isEnroled', {}, 'checked'); }"
            + "function checked(result) { if (!result.isEnroled) return failed(); show('V-P@ss est activé sur cet appareil.');"
            + " var item = new URLSearchParams(location.search).get('itemIdRetour');"
            + " if (item) run('core/selectMainMenuItem', {itemId: item}, 'returned'); }"
            + "function returned() {}"
            + "function failed() { show('L\\'activation a échoué.'); }";

    private static final String BODY = "<h1>V-P@ss</h1>"
            + "<p>Activez V-P@ss avec le jeton et le code d'activation reçus de la banque.</p>"
            + "<p><label>Nom de l'appareil <input id=\"terminalName\"></label></p>"
            + "<p><label>Jeton d'activation <input id=\"activationToken\"></label></p>"
            + "<p><label>Code d'activation <input id=\"activationCode\" inputmode=\"numeric\"></label></p>"
            + "<p><button onclick=\"enrol()\">Activer</button></p><p id=\"message\"></p>";

    @Override
    public void answer(BankCall call) throws IOException {
        call.requireMethod("GET");
        call.reply(200, "text/html; charset=utf-8", WebPageRoute.page("V-P@ss", SCRIPT, BODY));
    }
}
