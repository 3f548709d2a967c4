/*
 * Plain holder for three doubles: a start and an end monthly-payment value and a rate. The setters
 * accept any values without checks, and nothing ties the rate to the bounds.
 */
package com.teldatec.cdn.activity.bean;

public class CreditTaux {

    private double debutMensualite;
    private double finMensualite;
    private double taux;

    public CreditTaux() {
    }

    public double getDebutMensualite() {
        return this.debutMensualite;
    }

    public double getFinMensualite() {
        return this.finMensualite;
    }

    public double getTaux() {
        return this.taux;
    }

    public void setDebutMensualite(double debutMensualite) {
        this.debutMensualite = debutMensualite;
    }

    public void setFinMensualite(double finMensualite) {
        this.finMensualite = finMensualite;
    }

    public void setTaux(double taux) {
        this.taux = taux;
    }
}
