package example

import com.torvinor.framework.GameHarness
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The host's part under Robolectric: performs the calls in the file named by -Dcalls (a line
 * `funcName params` invokes, `? funcName params` asks for a return value; # starts a comment)
 * and prints each callback and return value. Run as the README says.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost : GameHarness() {
    override fun onCallback(funcName: String?, data: String?) = println("callback $funcName $data")

    @Test
    fun run() {
        for (line in File(System.getProperty("calls", "../example/calls.txt")).readLines().map { it.trim() }) {
            if (line.isEmpty() || line.startsWith("#")) continue
            val call = line.removePrefix("?").trim().split(Regex("\\s+"), 2)
            if (line.startsWith("?")) {
                println("return ${call[0]} ${invokeReturn(call[0], call.getOrNull(1))}")
            } else {
                println("invoke $line")
                invoke(call[0], call.getOrNull(1))
                waitUntil(2000) { false }
            }
        }
    }
}
