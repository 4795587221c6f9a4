package com.dorvetor.inhouse.models;

/**
 * The point's category. No member of it is read.
 */
public class CategoryModel {
}
