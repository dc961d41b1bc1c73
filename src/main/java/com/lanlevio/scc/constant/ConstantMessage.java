/*
 * Declares an empty class with no fields or methods.
 */
package com.lanlevio.scc.constant;

public class ConstantMessage
{
}
