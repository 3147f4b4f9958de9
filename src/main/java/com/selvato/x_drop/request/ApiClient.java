/*
 * Empty class that declares no fields, constructors or methods.
 */
package com.selvato.x_drop.request;

public class ApiClient {
}
