/*
 * A JPA entity for the precios table describing a named price entry. Each entry has a description,
 * a type code read as TipoPrecio and a value. It may also have a discount, two formula strings,
 * and links to a client type, a currency and a base price. The base-price link points at another
 * Precios row, so entries can form chains that lead back to a base entry. The getters turn the
 * stored integer type into the enum and turn missing formulas into empty, trimmed strings.
 * Equality and hashing use only the generated id.
 */
package brimevel.ent;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;

import nescer.table.ant.DisplayEnum;
import nescer.table.ant.DisplayName;

import brimevel.enu.TipoPrecio;

@Entity
@Table(name = "precios")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "Precios.findAll", query = "SELECT p FROM Precios p ORDER BY p.descripcion")})
public class Precios implements Serializable {
    private static final long serialVersionUID = 1L;
    
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @DisplayName(displayName = "id", edit = false)
    @Column(name = "idprecio", nullable = false)
    private Integer idprecio;
    
    @NotNull(message = "Se debe especificar una descripción")
    @Basic(optional = false)
    @DisplayName(displayName = "Descripción", edit = true)
    @Column(name = "descripcion", nullable = false, length = 20)
    private String descripcion;
    
    // Persisted as the integer code of TipoPrecio. getTipo and setTipo are the only path that
    // converts it to and from the enum.
    @NotNull(message = "Se debe especificar un tipo")
    @Basic(optional = false)
    @DisplayEnum(enumClass = TipoPrecio.class)
    @DisplayName(displayName = "Tipo", edit = true)
    @Column(name = "tipo", nullable = false)
    private Integer tipo;
    
    @NotNull(message = "Se debe especificar un valor")
    @Basic(optional = false)
    @DisplayName(displayName = "Valor", edit = true)
    @Column(name = "valor", nullable = false)
    private Double valor;
    
    @Basic(optional = false)
    @DisplayName(displayName = "% Descuento", edit = true)
    @Column(name = "descuento", nullable = true)
    private Double descuento;
    
    // Stored as entered, padding included. Callers read it through getFormulaPre, which trims it.
    @Basic(optional = false)
    @DisplayName(displayName = "Formula Precio", edit = true)
    @Column(name = "formula", nullable = true, length = 75)
    private String formula;
    
    @Basic(optional = false)
    @DisplayName(displayName = "Formula %G", edit = true)
    @Column(name = "formulag", nullable = true, length = 75)
    private String formulag;
    
    @DisplayName(displayName = "Tipo de Cliente", edit = true)    
    @JoinColumn(name = "idtipoc", referencedColumnName = "idtipo", nullable = true)
    @ManyToOne(optional = true)
    private TiposClientes idtipoc;
    
    @DisplayName(displayName = "Moneda", edit = true)
    @JoinColumn(name = "idmoneda", referencedColumnName = "idmoneda", nullable = true)
    @ManyToOne(optional = true)
    private Monedas idmoneda;
    
    // A self-reference to another price by its idprecio. It is null when this price has no base
    // entry.
    @DisplayName(displayName = "Precio Base", edit = true)    
    @JoinColumn(name = "idraiz", referencedColumnName = "idprecio", nullable = true)
    @ManyToOne
    private Precios idraiz;

    public Precios() {
    }

    public Precios(Integer idprecio) {
        this.idprecio = idprecio;
    }
    
    public Precios(Integer idprecio, String codigo, String descripcion) {
        this.idprecio = idprecio;
        this.descripcion = descripcion;
    }

    public Integer getIdprecio() {
        return idprecio;
    }

    public void setIdprecio(Integer idprecio) {
        this.idprecio = idprecio;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public TipoPrecio getTipo() {
        if (tipo != null) return TipoPrecio.getEnum(tipo);
        return null;
    }

    // Stores the enum's numeric code. A null argument fails on the getValue call.
    public void setTipo(TipoPrecio tipo) {
        this.tipo = tipo.getValue();
    }

    public Double getValor() {
        return valor;
    }

    public void setValor(Double valor) {
        this.valor = valor;
    }

    public Double getDescuento() {
        return descuento;
    }

    public void setDescuento(Double valor) {
        this.descuento = valor;
    }

    // Returns the formula with surrounding whitespace trimmed, or an empty string when none is
    // stored, so callers never get null here. Example: "  a+b " comes back as "a+b".
    public String getFormulaPre() {
        if (formula != null) return formula.trim();
        return "";
    }

    public void setFormulaPre(String formula) {
        this.formula = formula;
    }

    // Applies the same trimming and empty-string fallback as getFormulaPre, to the formulag
    // column.
    public String getFormulaGan() {
        if (formulag != null) return formulag.trim();
        return "";
    }

    public void setFormulaGan(String formula) {
        this.formulag = formula;
    }
    
    public TiposClientes getTipoCliente() {
        return idtipoc;
    }

    public void setTipoCliente(TiposClientes tipo) {
        idtipoc = tipo;
    }

    public Monedas getMoneda() {
        return idmoneda;
    }

    public void setMoneda(Monedas moneda) {
        idmoneda = moneda;
    }
    
    // Returns the base entry one link up the chain. Following getRaiz repeatedly reaches an entry
    // whose getRaiz is null.
    public Precios getRaiz() {
        return idraiz;
    }

    public void setRaiz(Precios raiz) {
        idraiz = raiz;
    }

    @Override
    public int hashCode() {
        // Only the id feeds the hash, matching equals, so all unsaved prices hash to 0.
        int hash = 0;
        hash += (idprecio != null ? idprecio.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Precios)) {
            return false;
        }
        Precios other = (Precios) object;
        if ((this.idprecio == null && other.idprecio != null) || (this.idprecio != null && !this.idprecio.equals(other.idprecio))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Returns the description alone, which is null on an instance built with only an id.
        return descripcion;
    }
}
