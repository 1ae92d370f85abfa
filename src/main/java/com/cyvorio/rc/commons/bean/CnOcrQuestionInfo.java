/*
 * Declares a type with no fields or methods, so its instances carry no data.
 */
package com.cyvorio.rc.commons.bean;

public class CnOcrQuestionInfo {
}
