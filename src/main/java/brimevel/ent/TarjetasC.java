/*
 * Card payment documents as a JPA subtype of DocumentosPago, in the tarjetasc table and joined by
 * key. The one added column is an integer card type, which is exposed as TipoTarjeta.
 */
package brimevel.ent;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;

import brimevel.enu.TipoTarjeta;

@Entity
@Table(name = "tarjetasc")
@PrimaryKeyJoinColumn(name = "idtarjeta", referencedColumnName = "iddocpago")
@XmlRootElement
@NamedQueries({
    // Filters on idcliente, an attribute inherited from DocumentosPago, and the :cliente parameter
    // is bound by the caller.
    @NamedQuery(name = "TarjetasC.findByCliente", query = "SELECT c FROM TarjetasC c WHERE c.idcliente = :cliente")})
public class TarjetasC extends DocumentosPago implements Serializable {
    private static final long serialVersionUID = 1L;

    @Basic(optional = false)
    @Column(name = "tipo", nullable = false)
    private Integer tipo;

    public TarjetasC() {}
    public TarjetasC(Integer idtarjeta) { super(idtarjeta);}

    // idtarjeta is only an alias that goes through the inherited iddocpago accessors.
    public Integer getIdtarjeta() { return getIddocpago(); }
    public void setIdtarjeta(Integer idtarjeta) { setIddocpago(idtarjeta); }

    public TipoTarjeta getTipo() { if ( tipo != null ) return TipoTarjeta.getEnum(tipo); return null;}
    // Stores tipo.getValue(), so a null argument throws a NullPointerException.
    public void setTipo(TipoTarjeta tipo) {this.tipo = tipo.getValue();}


    // Example output is "TARJETA <tipo>, Operación: <numero>". A null tipo prints as "null".
    @Override
    public String toString() { return "TARJETA " + getTipo() + ", Operación: " + getNumero();  }

}
