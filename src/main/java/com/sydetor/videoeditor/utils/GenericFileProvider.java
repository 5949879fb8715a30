/*
 * Subclasses FileProvider unchanged, giving the app its own provider class to declare.
 */
package com.sydetor.videoeditor.utils;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
