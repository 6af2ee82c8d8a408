/*
 * Has zero upgrade rows, so runStatements can accept it only when no version step runs.
 */
package com.syvitia.im.core.dao.upgrade;

public final class EmptyUpgradeSql {

	public static final String[][] emptyStatements = new String[][] {};
}
