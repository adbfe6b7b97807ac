/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package kr.elrivia.library;

public class AES256Cipher {
}
