// Stand-in for the chivox speech-evaluation engine (a native engine, not rebuilt here): only handed around.
package com.chivox.core;

public class Engine {
}
