/*
 * Wraps the platform's default TLS socket factory so that every socket it creates has its enabled
 * protocols narrowed to TLSv1.2. All createSocket overloads delegate first and then pass the
 * result through restrictToTls12, while the cipher suite queries pass straight through.
 */
package unnamed

import java.net.InetAddress
import java.net.Socket
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLException
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

class TlsSocketFactory : SSLSocketFactory() {

    @JvmField
    var delegate: SSLSocketFactory? = null

    init {
        try {
            // Null key managers, trust managers and random source select the platform defaults.
            SSLContext.getInstance("TLS").apply {
                init(null, null, null)
                delegate = socketFactory
            }
        } catch (e: NoSuchAlgorithmException) {
            // Only the message of the checked failure is kept in the SSLException.
            throw SSLException(e.message)
        } catch (e: KeyManagementException) {
            throw SSLException(e.message)
        }
    }

    fun restrictToTls12(socket: Socket): Socket {
        if (socket is SSLSocket) {
            // If the socket does not support TLSv1.2, its enabled protocols become an empty array.
            socket.enabledProtocols = socket.supportedProtocols.toList()
                .filterTo(arrayListOf()) { it in listOf("TLSv1.2") }
                .toTypedArray()
        }
        // Sockets that are not SSLSocket are returned unchanged.
        return socket
    }

    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket {
        return restrictToTls12(delegate!!.createSocket(s, host, port, autoClose))
    }

    override fun getDefaultCipherSuites(): Array<String> {
        return delegate!!.defaultCipherSuites
    }

    override fun getSupportedCipherSuites(): Array<String> {
        return delegate!!.supportedCipherSuites
    }

    override fun createSocket(host: String, port: Int): Socket {
        return restrictToTls12(delegate!!.createSocket(host, port))
    }

    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket {
        return restrictToTls12(delegate!!.createSocket(host, port, localHost, localPort))
    }

    override fun createSocket(host: InetAddress, port: Int): Socket {
        return restrictToTls12(delegate!!.createSocket(host, port))
    }

    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket {
        return restrictToTls12(delegate!!.createSocket(address, port, localAddress, localPort))
    }

}
