package com.teldatec.cdn.activity.content.core;

/**
 * Interface sur les events de la navigation
 */
public interface IContentListener {


}
