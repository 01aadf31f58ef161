package util

import app.flow.MappingFunction
import java.io.ByteArrayInputStream
import java.security.MessageDigest
import javax.xml.XMLConstants
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node
import org.w3c.dom.NodeList

/** Parses package XML namespace-aware, with DOCTYPEs refused. */
fun parseXml(bytes: ByteArray): Document {
    val factory = DocumentBuilderFactory.newInstance()
    factory.isNamespaceAware = true
    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
    factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true)
    return factory.newDocumentBuilder().parse(ByteArrayInputStream(bytes))
}

/** The elements below this node with the given local name, in any namespace. */
fun Node.elementsByTag(name: String): List<Element> {
    val nodes: NodeList = if (this is Document) getElementsByTagNameNS("*", name)
    else (this as Element).getElementsByTagNameNS("*", name)
    return (0 until nodes.length).map { nodes.item(it) as Element }
}

fun Node.firstElement(name: String): Element =
    elementsByTag(name).firstOrNull() ?: throw IllegalArgumentException("XML-подпись OblaLor повреждена: $name.")

/** A relative path inside a package: no absolute path, drive, backslash or ".." segment. */
fun String.isSafePath(): Boolean =
    isNotEmpty() && !startsWith("/") && '\\' !in this && ':' !in this &&
        split('/').none { it == ".." || it == "." || it.isEmpty() }

fun String.isSignatureFile(): Boolean = ByteUtils.isSignatureFile(this)

/** Lower-case hex SHA-256. */
fun ByteArray.sha256(): String =
    MessageDigest.getInstance("SHA-256").digest(this).joinToString("") { MappingFunction(9).invoke(it) as String }

object StringUtils {
    fun parseXml(bytes: ByteArray): Document = util.parseXml(bytes)
}
