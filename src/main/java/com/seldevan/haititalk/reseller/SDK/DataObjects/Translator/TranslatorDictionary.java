/*
 * Holds one phrase with its Creole and Spanish renderings; all three start null.
 */
package com.seldevan.haititalk.reseller.SDK.DataObjects.Translator;

public class TranslatorDictionary {

    public String Phrase = null;
    public String Creole = null;
    public String Spanish = null;

}
