/*
 * Declares an empty entity class with no fields or methods.
 */
package com.gensee.entity;

public class VoteQuestion {
}
