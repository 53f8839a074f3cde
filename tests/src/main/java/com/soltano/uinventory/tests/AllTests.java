package com.soltano.uinventory.tests;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

@RunWith(Suite.class)
@Suite.SuiteClasses({ BrowseTest.class })
public class AllTests {
}
