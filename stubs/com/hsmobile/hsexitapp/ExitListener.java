// Stand-in for the maker's exit library (not fetched): told when the user chooses to leave.
package com.hsmobile.hsexitapp;

public interface ExitListener {
	void onExit();
}
