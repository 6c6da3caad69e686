/*
 * Declares an empty package-private class with no members or behaviour.
 */
package biz.calvovia.ufm.actions;

class SendEmailAction$1 {}
