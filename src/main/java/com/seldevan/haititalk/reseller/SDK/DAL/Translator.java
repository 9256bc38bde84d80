/*
 * Holds a process-wide phrase dictionary that Agent.responseTranslator fills, and looks up a
 * phrase's Spanish or Creole text by exact match.
 */
package com.seldevan.haititalk.reseller.SDK.DAL;

import com.seldevan.haititalk.reseller.SDK.DataObjects.Translator.TranslatorDictionary;

import java.util.ArrayList;

public class Translator {

    public static String ES = "ES";
    public static String HT = "HT";

    private static ArrayList<TranslatorDictionary> _dictionary = new ArrayList<TranslatorDictionary>();

    public static void Add(TranslatorDictionary item){
        _dictionary.add(item);
    }

    /**
     * Scans in insertion order and returns the first exact match for ES or HT; any other lang, or
     * no match, returns the text unchanged.
     */
    public static String Get(String text, String lang){

        for(int i=0; i < _dictionary.size(); i++){

           if(_dictionary.get(i).Phrase.equals(text)){
               switch (lang){
                   case "ES":
                       return _dictionary.get(i).Spanish;
                   case "HT":
                       return _dictionary.get(i).Creole;
                   default:
                       break;
               }
           }

        }

       return text;
    }
}
