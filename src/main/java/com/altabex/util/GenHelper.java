/*
 * Small string helpers for code generation: null-tolerant trimming and first-letter case changes,
 * splitting array brackets off a type name, and turning text into a Java string literal through
 * StringUtil.quoteForJava.
 */
package com.altabex.util;

public class GenHelper {

    public static String trim(String str) {
        return (str == null) ? "" : str.trim();
    }

    public static String capitalizeFirstLetter(String name) {
        // Null or empty input is returned as is, as is a name whose first character is not a
        // letter, such as "9abc".
        if (name == null || name.length() == 0) {
            return name;
        }
        char firstChar = name.charAt(0);
        if (!Character.isLetter(firstChar) || Character.isUpperCase(firstChar)) {
            return name;
        }
        return Character.toUpperCase(firstChar) + name.substring(1);
    }

    public static String lowerCaseFirstLetter(String name) {
        if (name == null || name.length() == 0) {
            return name;
        }
        char firstChar = name.charAt(0);
        if (!Character.isLetter(firstChar) || Character.isLowerCase(firstChar)) {
            return name;
        }
        return Character.toLowerCase(firstChar) + name.substring(1);
    }

    public static String toggleCaseFirstLetter(String name) {
        if (name == null || name.length() == 0) {
            return name;
        }
        char firstChar = name.charAt(0);
        if (!Character.isLetter(firstChar)) {
            return name;
        }
        // Any letter that is not uppercase goes through toUpperCase, so a letter without case
        // comes back unchanged.
        if (!Character.isUpperCase(firstChar)) {
            return Character.toUpperCase(firstChar) + name.substring(1);
        }
        if (!Character.isLowerCase(firstChar)) {
            return Character.toLowerCase(firstChar) + name.substring(1);
        }
        return name;
    }

    public static String toUpperCase(String name) {
        if (name == null) {
            return null;
        }
        return name.toUpperCase();
    }

    public static String stripBrackets(String typeName) {
        if (typeName == null) {
            return null;
        }
        // Everything from the first '[' on counts as brackets: "int[][]" gives "int" here and
        // "[][]" from getBrackets; without a bracket the whole name is returned here and "" there.
        int bracketPos = typeName.indexOf('[');
        return (bracketPos < 0) ? typeName : typeName.substring(0, bracketPos);
    }

    public static String getBrackets(String typeName) {
        if (typeName == null) {
            return null;
        }
        int bracketPos = typeName.indexOf('[');
        return (bracketPos < 0) ? "" : typeName.substring(bracketPos);
    }

    public static String removeSpaces(String str) {
        // Only the space character is removed; tabs and other whitespace stay.
        return str.replaceAll(" ", "");
    }

    /**
     * Takes the given string, removes leading and trailing whitespace and quotes the string for java.
     * Intended to prepare a multiline string for generation as a classfile constant.
     *
     * @param str string to process
     * @return java-quoted string
     */
    public static String quoteAndClean(String str) {
        if (str.charAt(0) == '\n') {
            str = str.substring(1);
        }
        str = str.trim();
        if (str.charAt(str.length() - 1) == '\n') {
            str = str.substring(0, str.length() - 2);
        }
        // Escaping and adding the quotes are left to StringUtil.quoteForJava.
        return StringUtil.quoteForJava(str);
    }
}
