/*
 * Keeps one shared instance in a static field, created on the first getInstance call and returned
 * on later ones.
 */
package com.teldatec.cdn.activity.frais;

public class ParametresAjtDepense {

    static ParametresAjtDepense _params;

    public ParametresAjtDepense getInstance() {
        if(_params == null){
            _params = new ParametresAjtDepense();
        }
        return _params;
    }
}
