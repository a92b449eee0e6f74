/*
 * Declares no members, so it holds no state and does no database work.
 */
package com.client.clockpunch;

public class SalaryConfigurationDataSource {
}
